/*
 * Builds the notification settings screen from R.xml.notifications_preferences and attaches
 * listeners to its checkboxes. setupPreferences runs in onCreate, and again whenever the
 * quick-note key changes, rebuilding the screen from scratch. The change listener is registered
 * only between onStart and onStop. Storage permission gates the document-collection checkbox, and
 * onActivityResult for request 79 syncs that box with the permission outcome. The collect
 * category, xg_message and remind_clipper entries are removed when their helper or account flag is
 * absent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.PreferenceRegistry;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.obnevio.oldEverTask.R;
import app.draft.AccountFeatures;
import logging.Logger2;

public class NotificationsPreferenceFragment extends EvernotePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept so onActivityResult can update the box after a permission request; null until
     * setupPreferences has run.
     */
    private CheckBoxPreference storagePreference;

    static {
        Logger2.getLogger(NotificationsPreferenceFragment.class);
    }

    private void setupPreferences() {
        // Clearing the screen first stops a rebuild triggered by onSharedPreferenceChanged from
        // appending a second copy of every preference.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.notifications_preferences);

        int NO_ID = NotificationUtil.NO_ID;

        Preference quickNoteToggle = findPreference(PreferenceRegistry.quickNoteNotification.getKey());
        if (quickNoteToggle != null) {
            quickNoteToggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The click arrives after the checkbox has toggled, so isChecked is already
                    // the new state, and that state is pushed to NotificationUtil and tracked.
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        NotificationUtil.INSTANCE.setQuickNoteNotification(preferenceActivity, true);
                        Tracker2.trackEvent("settings", "notification", "notification_widget_on", 0L);
                    } else {
                        NotificationUtil.INSTANCE.setQuickNoteNotification(preferenceActivity, false);
                        Tracker2.trackEvent("settings", "notification", "notification_widget_off", 0L);
                    }
                    return true;
                }
            });
        }

        // This key must exist in the XML, since the cast result is used without a null check.
        storagePreference = (CheckBoxPreference) findPreference(PreferenceRegistry.collectDocumentsEnabled.getKey());
        storagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Without storage permission only unchecking is accepted: a new value of true
                // returns false, so the box stays unchecked, while false or a non-Boolean value
                // returns true.
                if (!PermissionManager.get().isGranted(Permission.STORAGE)) {
                    boolean valueBoolean = newValue instanceof Boolean && (boolean) newValue;
                    return !valueBoolean;
                }
                return true;
            }
        });
        // Without a collect helper the whole CollectCategory is removed from the "notifications"
        // screen.
        if (Global2.collectAvailableHelper() == null) {
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("notifications");
            prefScreen.removePreference(findPreference("CollectCategory"));
        } else {
            PermissionManager pm = PermissionManager.get();
            Permission permission = Permission.STORAGE;
            if (!pm.isGranted(permission) && PermissionManager.get().hasBeenAsked(permission) && !PermissionManager.get().hasBeenAsked(permission)) {
                PreferenceRegistry.collectDocumentsEnabled.set(false);
                storagePreference.setChecked(false);
            }
        }


        PreferenceScreen prefScreen = (PreferenceScreen) findPreference("notifications");
        // When the account flag is set, the box starts from the stored value; the listener only
        // tracks the change and returns true so the framework saves it.
        if (AccountFeatures.hasAccountFlag()) {
            PreferenceRegistry.BooleanPref xgPushPref = PreferenceRegistry.xgMessageNotificationEnabled;
            EvernoteCheckBoxPreference xgPush = (EvernoteCheckBoxPreference) findPreference(xgPushPref.getKey());
            if (xgPush != null) {
                xgPush.setChecked(xgPushPref.get());
                xgPush.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        boolean xgnewValue = (boolean) newValue;
                        // The label is "0" when switched on and "1" when switched off.
                        Tracker2.trackAction("push_notification", "system_push_switch", xgnewValue ? "0" : "1", null);
                        return true;

                    }
                });
            }
        } else {
            // Without the account flag the push entry is dropped from the screen entirely.
            prefScreen.removePreference(findPreference("xg_message"));
        }

        if (AccountFeatures.hasAccountFlag()) {
            PreferenceRegistry.BooleanPref remindClipperPref = PreferenceRegistry.remindClipperEnabled;
            EvernoteCheckBoxPreference remindClipper = (EvernoteCheckBoxPreference) findPreference(remindClipperPref.getKey());
            if (remindClipper != null) {
                remindClipper.setChecked(remindClipperPref.get());
                remindClipper.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The value is written to remindClipperEnabled directly, and only
                        // switching off is tracked.
                        boolean booleanNewValue = (boolean) newValue;
                        PreferenceRegistry.remindClipperEnabled.set(booleanNewValue);
                        if (!booleanNewValue) {
                            Tracker2.trackAction("app_clipper", "switch_urlclipper_close", " ", null);
                        }
                        return true;
                    }
                });
            }
        } else {
            prefScreen.removePreference(findPreference("remind_clipper"));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After request 79 both the stored value and the box follow the current permission state,
        // whatever resultCode says; for example, a denied request sets both to false.
        if (requestCode == 79) {
            boolean granted = PermissionManager.get().isGranted(Permission.STORAGE);
            PreferenceRegistry.collectDocumentsEnabled.set(granted);
            storagePreference.setChecked(granted);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/notificationsSettings");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the quick-note key causes a rebuild; changes to other keys are ignored here.
        if (PreferenceRegistry.quickNoteNotification.getKey().equals(key)) {
            setupPreferences();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        int NO_ID = NotificationUtil.NO_ID;

        // Paired with the unregister in onStop, so rebuilds happen only while the fragment is
        // started.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        int NO_ID = NotificationUtil.NO_ID;

        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
