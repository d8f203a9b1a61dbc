/*
 * Handles a fetched update-info result on the main thread. With no update it reports no update;
 * with one it sends the user to a download link or a market app depending on which URL was
 * fetched, records a tracking event, and then calls the checker's callback if set.
 */
package com.evernote.util;

import com.evernote.client.tracker.Tracker2;
import io.reactivex.functions.Consumer;
import app.update.AutoUpdateInfo;

class UpdateSuccessConsumer implements Consumer<AutoUpdateInfo> {

    final UpdateCheckTask task;

    UpdateSuccessConsumer(UpdateCheckTask task) {
        this.task = task;
    }

    @Override
    public void accept(AutoUpdateInfo updateInfo) throws Exception {
        if (updateInfo != null && updateInfo.isUpdateFound()) {
            String url = String.format(
                    "https://update.example/public/android_task/%s/updateInfo/update_%s.xml",
                    this.task.checker.getSignedChannelName(),
                    UpdateChecker.ChannelConstants.ANDROID_CHANNEL_CN_TASK
            );

            // A match means the fallback file was fetched, as requestUpdateInfo does when the
            // channel has no store, so the download URI is opened directly.
            if (StringUtils.contentEquals(url, this.task.url)) {

                UpdateChecker.openUrl(this.task.checker, this.task.context, updateInfo.getDownloadUri());
                Tracker2.trackEvent("update",
                        "click_redirect",
                        String.format("update_%s", UpdateChecker.ChannelConstants.ANDROID_CHANNEL_CN_TASK),
                        this.task.checker.updateSource);

            } else {

                // Otherwise the channel's cached store value from preferences (mode 0) is tried as
                // a market package name; if no market activity starts, the download URI is opened
                // instead.
                if (UpdateChecker.openMarket(
                        this.task.checker,
                        UpdateChecker.getChannelStore(this.task.checker, 0, this.task.checker.channelName)
                )) {

                    String str = UpdateChecker.getChannelStore(this.task.checker, 0, this.task.checker.channelName);
                    Tracker2.trackEvent(
                            "update",
                            "click_redirect",
                            String.format("update_%s", str + "_store"),
                            this.task.checker.updateSource
                    );

                } else {
                    UpdateChecker.openUrl(this.task.checker, this.task.context, updateInfo.getDownloadUri());

                    String channelStore = UpdateChecker.getChannelStore(this.task.checker, 0, this.task.checker.channelName);
                    Tracker2.trackEvent(
                            "update",
                            "click_redirect",
                            String.format("update_%s", channelStore),
                            this.task.checker.updateSource
                    );
                }
            }

            // Runs after whichever redirect was taken above.
            if (this.task.checker.callback != null) {
                this.task.checker.callback.onUpdateFound();
            }
        } else {
            UpdateChecker.notifyNoUpdate(this.task.checker);
        }
    }

}
