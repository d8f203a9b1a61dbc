/*
 * Settings screen for the work chat option. It loads the preferences from XML and gives the
 * show-work-chat checkbox a click listener that logs an on or off tracking event. It also logs a
 * page view every time the screen resumes.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class WorkChatPreferenceFragment extends EvernotePreferenceFragment {

    static {
        Logger2.forClass(WorkChatPreferenceFragment.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.work_chat_preferences);
        // The preference may be missing from the XML, in which case no listener is attached.
        Preference findPreference = findPreference(PreferenceRegistry.showWorkChat.getKey());
        if (findPreference != null) {
            findPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The checkbox toggles before the click listener runs, so isChecked gives the
                    // new state; returning true marks the click as handled.
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        Tracker2.trackEvent("settings", "work_chat", "show_work_chat_on", null);
                        return true;
                    }
                    Tracker2.trackEvent("settings", "work_chat", "show_work_chat_off", null);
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
        // Logged on every resume, so coming back to the screen counts as another view.
        Tracker2.trackPageView("/workChatSettings");
    }
}
