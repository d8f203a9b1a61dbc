/*
 * Handles the update button on the update dialog. It records an update analytics event, passes the
 * activity to AppStoreUtils so the store update can start, then finishes the activity.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.evernote.common.util.AppStoreUtils;

class AppUpdateUpdateListener implements View.OnClickListener {

    final AppUpdateActivity activity;

    AppUpdateUpdateListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("app_update", "unregistered_users_update_dialog", "update", null);
        AppStoreUtils.updateCurrentApp(activity);
        activity.finish();
    }
}
