/*
 * Builds the support settings screen from an XML resource and gives each entry its behaviour.
 * Sending an activity log opens a dialog on the host activity, and the note-specific log switch
 * shows a toast for its new state. The crash-report checkbox is kept in step with a stored
 * app-wide flag through its own change listener. Two debug entries are removed from the "support"
 * group unless the build is a debug or internal one. onCreate dereferences the inherited
 * preferenceActivity at once, so it must already be set when onCreate runs.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.DialogHelper;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class SupportPreferenceFragment extends EvernotePreferenceFragment {
    private static final Logger2 logger = Logger2.forClass(SupportPreferenceFragment.class);
    /**
     * Application context taken from the host activity in onCreate; the split-test Intent is built
     * with it.
     */
    protected Context appContext;

    private final Handler mHandler = new Handler();

    public SupportPreferenceFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.support_preferences);
        this.appContext = this.preferenceActivity.getApplicationContext();

        Preference mailLogActivityPref = this.findPreference("SendLog");
        mailLogActivityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {
                // Asks the host activity to show dialog id 7 and records a tracking event;
                // returning true marks the click as handled.
                preferenceActivity.showDialog(7);
                Tracker2.trackEvent("settings", "support", "send_activity_log", 0);
                return true;
            }
        });

        Preference sendNoteSpecificLogPref = this.findPreference("send_note_specific_log");
        sendNoteSpecificLogPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        // The toast follows the new value: true picks the "on" message and false
                        // the "off" one. A non-Boolean value shows nothing. Returning true lets
                        // the framework store the new value.
                        if (value instanceof Boolean) {
                            ToastUtils.showResource(((boolean) (Boolean) value)
                                    ? R.string.send_note_specific_log_toast_on
                                    : R.string.send_note_specific_log_toast_off, Toast.LENGTH_SHORT);
                        }
                        return true;
                    }
                });

        final EvernoteCheckBoxPreference sendCrashLogs = (EvernoteCheckBoxPreference) findPreference("automatically_send_crash_logs");
        // The checkbox starts from the stored flag, which reads as true when it has never been
        // written, so crash reporting starts out enabled.
        boolean crashDefaultValue = com.evernote.AppPreferences.getDefaultBoolean("automatically_send_crash_logs", true);
        sendCrashLogs.setChecked(crashDefaultValue);
        findPreference("automatically_send_crash_logs").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean bValue = (Boolean) newValue;

                        // For an account flagged as an employee, switching off is refused with a
                        // long toast, and the box stays checked.
                        if (!bValue && getAccount().info().isEmployee()) {
                            ToastUtils.showText("We greatly appreciate employees always having crash reporting enabled. Thank you!", Toast.LENGTH_LONG);
                            return false;
                        }
                        // Turning off goes through a confirmation dialog. Only the positive button
                        // writes false and unchecks the box. The negative button has no listener,
                        // so it just closes the dialog and the setting stays on.
                        if (!bValue) {
                            DialogHelper.createPaddedAlertDialogBuilder(preferenceActivity)
                                    .setMessage(preferenceActivity.getString(R.string.send_crash_logs_dialog))
                                    .setPositiveButton(R.string.send_crash_logs_cta_turn_off, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            com.evernote.AppPreferences.writeDefaultBoolean("automatically_send_crash_logs", false);
                                            sendCrashLogs.setChecked(false);
                                        }
                                    }).setNegativeButton(R.string.send_crash_logs_cta_keep_on, null).create().show();
                        } else {
                            // Turning on needs no confirmation: the flag is written and the box is
                            // checked right away.
                            com.evernote.AppPreferences.writeDefaultBoolean("automatically_send_crash_logs", true);
                            sendCrashLogs.setChecked(true);
                        }
                        // Always returns false, so the framework never saves the value itself. The
                        // branches above write the stored flag and set the checkbox, which keeps
                        // the two in step.
                        return false;
                    }
                });

        Preference debugScreen = this.findPreference("testpScreen");
        Preference splitTests = this.findPreference("testSplitTests");

        // In builds that are neither debug nor internal, both entries are removed from the group
        // with key "support". Otherwise they stay and get click handlers.
        if (!Global.features().isDebugBuild() && !Global.features().isInternalBuild()) {
            ((PreferenceGroup) this.findPreference("support")).removePreference(debugScreen);
            ((PreferenceGroup) this.findPreference("support")).removePreference(splitTests);
        } else {
            debugScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    return true;
                }
            });

            splitTests.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    // Opens the split-test settings screen through the host activity.
                    preferenceActivity.startActivity(new Intent(appContext, SplitTestPreferenceActivity.class));
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view every time the screen resumes, not only when it is first created.
        Tracker2.trackPageView("/support");
    }
}
