/*
 * Shows sync settings and keeps the summary of the sync status entry current while the screen is
 * visible. One listener object serves two sources: the app SharedPreferences and the account info.
 * It is attached to both in onResume and detached from both in onPause. On changes to the
 * auto-sync flag, or to the sync status message or progress, it rebuilds the summary. onCreate
 * shows a toast and closes the host activity when no valid account exists. The other entries only
 * record tracking events when clicked.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class SyncPreferenceFragment extends EvernotePreferenceFragment {
    private static final Logger2 logger = new Logger2("SyncPreferenceFragment", null);

    protected Context appContext;

    private Preference syncStatusPreference;
    private CheckBoxPreference autoSyncPreference;
    private Preference syncIntervalPreference;

    /**
     * The same instance is passed on register and unregister, so removal matches. The
     * sync_interval key is matched but ignored, and any other key falls through with no action.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("auto_sync".equals(key)) {
                updateSyncStatus();
            } else if ("sync_interval".equals(key)) {
                // Nothing to do here for now
            } else if ("SYNC_STATUS_PROGRESS".equals(key) || "SYNC_STATUS_MSG".equals(key)) {
                updateSyncStatus();
            }
        }
    };

    /**
     * Reads the current message and progress from the account. It does nothing if the account is
     * invalid or the message is null, so the previous summary stays. Progress -1 and -2 drop the
     * percentage: message "Syncing" with progress 40 gives "Syncing [40%]", while with -1 it gives
     * just "Syncing".
     */
    protected void updateSyncStatus() {
        if (getAccount().isValid()) {
            String statusStr = getAccount().info().getSyncStatus().getMessage();
            int percentComplete = getAccount().info().getSyncStatus().getProgress();
            if (statusStr != null) {
                // If we have complete data, show status and percent complete together.
                if ((percentComplete != -1) && (percentComplete != -2)) {
                    syncStatusPreference.setSummary(statusStr + " [" + percentComplete + "%]");
                } else {
                    // Otherwise, just show the status
                    syncStatusPreference.setSummary(statusStr);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sync_preferences);

        this.appContext = this.preferenceActivity.getApplicationContext();

        // If we don't get a valid account, get out.
        if (!getAccount().isValid()) {
            ToastUtils.showResourceAtGravity(R.string.active_account_not_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            // Finishing and returning here skips all the preference wiring below.
            this.preferenceActivity.finish();
            return;
        }

        // These three fields are assigned only here, after the account check has passed.
        syncStatusPreference = findPreference("sync_status");

        autoSyncPreference = (CheckBoxPreference) findPreference("auto_sync");

        syncIntervalPreference = findPreference("sync_interval");

        this.autoSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // The checkbox toggles before the click listener runs, so isChecked already holds
                // the new state and the event names the value just chosen.
                if (((EvernoteCheckBoxPreference) pref).isChecked()) {
                    Tracker2.trackEvent("settings", "sync", "set_background_sync_on", 0);
                } else {
                    Tracker2.trackEvent("settings", "sync", "set_background_sync_off", 0);
                }
                return true;
            }
        });

        this.syncIntervalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Tracker2.trackEvent("settings", "sync", "set_sync_frequency", 0);
                return true;
            }
        });

        Preference wifiSyncOnly = findPreference("wifi_sync_only");
        wifiSyncOnly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                if (((EvernoteCheckBoxPreference) pref).isChecked()) {
                    Tracker2.trackEvent("settings", "sync", "set_background_sync_on", 0);
                } else {
                    Tracker2.trackEvent("settings", "sync", "set_background_sync_off", 0);
                }
                return true;
            }
        });

        AppPreferences.getAppPreferences(appContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Detaching here mirrors the attach in onResume, so summary updates run only while the
        // screen is in the foreground.
        getAccount().info().removeListener(this.preferenceChangeListener);
        AppPreferences.getAppPreferences(this.preferenceActivity).unregisterOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/syncSettings");
        // The account listener is attached only for a valid account, but the SharedPreferences
        // listener is always attached.
        if (getAccount().isValid()) {
            getAccount().info().registerListener(this.preferenceChangeListener);
        }
        AppPreferences.getAppPreferences(this.preferenceActivity).registerOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        // Refreshes once now, because changes made while paused were not delivered to the
        // listener.
        updateSyncStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
