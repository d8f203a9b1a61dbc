/*
 * Shows a full-size dialog asking existing users to update the app, with a cover colour,
 * illustration, title and message, and reports each step to Tracker2 under the "app_update"
 * category. Each button sends its own event and then closes through dismissWithResult. Only the
 * positive button also starts the store update for this app first.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.oldEverTask.R;

public class AppUpdateDialogActivity extends MaterialLargeDialogActivity {
    /**
     * Identifies this dialog by the APP_UPDATE_DIALOG card id.
     */
    @Override
    public MessageCard2.CardId getResult() {
        return MessageCard2.CardId.APP_UPDATE_DIALOG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCoverColor(getResources().getColor(R.color.app_update_bg));
        setCoverResource(R.raw.new_update_illo);
        setTitleRes(com.obnevio.oldEverTask.R.string.card_update_title);
        setMessageRes(com.obnevio.oldEverTask.R.string.app_update_message);
        // Sent from onCreate, so a recreated activity reports "shown" again.
        Tracker2.sendEvent("app_update", "existing_users_update_dialog", "shown", null);

        setNegativeButtonRes(com.obnevio.oldEverTask.R.string.update_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker2.sendEvent("app_update", "existing_users_update_dialog", "dismiss", null);
                dismissWithResult();
            }
        });
        setPositiveButtonRes(com.obnevio.oldEverTask.R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker2.sendEvent("app_update", "existing_users_update_dialog", "update", null);
                // Passes this activity as the context for the store update, then closes the
                // dialog.
                AppStoreUtils.updateCurrentApp(AppUpdateDialogActivity.this);
                dismissWithResult();
            }
        });
    }
}
