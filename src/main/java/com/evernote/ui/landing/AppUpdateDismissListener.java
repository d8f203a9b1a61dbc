/*
 * Handles the dismiss button on the update dialog. It records a dismiss analytics event, then
 * finishes the hosting AppUpdateActivity, which closes the dialog screen.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class AppUpdateDismissListener implements View.OnClickListener {

    final AppUpdateActivity activity;

    AppUpdateDismissListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("app_update", "unregistered_users_update_dialog", "dismiss", null);
        activity.finish();
    }
}
