/*
 * Shows an app-update prompt whose negative and positive buttons get a dismiss listener and an
 * update listener, each given this activity. Permission results go to the shared permission
 * manager before the platform handler.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

public class AppUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_activity);

        findViewById(R.id.negative_button).setOnClickListener(new AppUpdateDismissListener(this));
        findViewById(R.id.positive_button).setOnClickListener(new AppUpdateUpdateListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the shared permission manager before the framework's own handling
        // runs.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written in onResume, not onCreate, so the shown flag and the tracking event are recorded
        // again each time the prompt comes back to the foreground.
        AppPreferences.writeDefaultBoolean("APP_UPDATE_REMINDER_SHOWN", true);
        Tracker2.trackEvent("app_update", "unregistered_users_update_dialog", "shown", null);
    }
}
