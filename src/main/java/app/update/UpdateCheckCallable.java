/*
 * Runs one update check for RxJava: it builds AutoUpdate from the given URL, records the time of a
 * successful fetch, and packs the outcome into an AutoUpdateInfo. Fetch and comparison failures
 * are logged or swallowed, so call() reports no update instead of throwing for them.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import logging.Logger2;

import java.util.concurrent.Callable;

class UpdateCheckCallable implements Callable<AutoUpdateInfo> {

    final Context context;
    final String xmlUrl;

    UpdateCheckCallable(Context context, String xmlUrl) {
        this.context = context;
        this.xmlUrl = xmlUrl;
    }

    @Override
    public AutoUpdateInfo call() throws Exception {

        // remember the last time a check succeeded
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        Logger2.log("checkAutoUpdate()::Looking for updates");
        boolean success = false;
        AutoUpdate autoUpdate = null;
        try {
            autoUpdate = new AutoUpdate(xmlUrl);
            final long now = System.currentTimeMillis();
            // Written only after the feed was fetched and parsed, so after a failed check
            // isUpdateDue still reports a check as due.
            preferences.edit().putLong("LastUpdateCheck", now).apply();
            success = true;
        } catch (Exception ex) {
            Logger2.log("AutoUpdate()::error=" + ex.toString());
        }

        boolean updateAvailable = false;
        Uri updateUri = null;

        if (success) {
            try {
                Logger2.logTagged("AutoUpdate",
                        "autoUpdateCheck()::UPDATE_XML=" + xmlUrl );
                updateAvailable = AutoUpdate.isUpdateAvailable(context,
                        autoUpdate.getVersionCode(), autoUpdate.getBuildNumber());

            } catch (Exception e) {
                // on failure no update is offered
            }
        }
        if (updateAvailable && autoUpdate.getUpdateUrl() != null) {
            updateUri = Uri.parse(autoUpdate.getUpdateUrl());
        }
        // Ensures the result never reports an update without a URI, for example a newer applicable
        // release that has no updateUrl attribute.
        updateAvailable &= (updateUri != null);
        return new AutoUpdateInfo(updateAvailable, updateUri);
    }

}
