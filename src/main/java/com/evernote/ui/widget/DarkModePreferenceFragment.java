/*
 * Builds the dark mode settings screen from XML, adds the Toolbar menu, and sets the displayed
 * choices from PreferenceRegistry. On Android 10 (API 29, Q) and later, a follow-system switch
 * decides whether the explicit light/dark list is shown. On older versions the switch is removed
 * and only the list remains. Each resume also sends an analytics event.
 */
package com.evernote.ui.widget;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import androidx.appcompat.widget.Toolbar;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteListPreference;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;

import logging.Logger2;

public class DarkModePreferenceFragment extends EvernotePreferenceFragment {

    protected static final Logger2 LOGGER = Logger2.forClass(DarkModePreferenceFragment.class);

    EvernoteListPreference darkModePreference;
    PreferenceScreen darkModeScreen;
    TwoStatePreference followSystemPreference;
    public static final int DEFAULT_STATE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dark_mode_preferences);
        // Assumes the hosting activity is a LockablePreferenceActivity; any other host fails this
        // cast.
        Toolbar toolbar = ((LockablePreferenceActivity) getActivity()).mToolBar;
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.dark_mode_menu);
            toolbar.setOnMenuItemClickListener(new DarkModeDoneListener(this));
        }
        darkModeScreen = (PreferenceScreen) findPreference("dark_mode");
        followSystemPreference = (TwoStatePreference) findPreference("SWITCH_FOLLOW_SYSTEM");
        darkModePreference = ((EvernoteListPreference) findPreference("SWITCH_DARK_MODE"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both preferences must be found, or neither is initialised on this path.
            if (this.followSystemPreference != null && this.darkModePreference != null) {
                final boolean useFollowSystem = PreferenceRegistry.useFollowSystem.value().booleanValue();
                if (useFollowSystem) {
                    // When following the system, the explicit choice is hidden; otherwise it is
                    // preselected as "dark" or "light" from useDarkTheme.
                    darkModeScreen.removePreference(darkModePreference);
                } else {
                    if (PreferenceRegistry.useDarkTheme.value().booleanValue()) {
                        darkModePreference.setValue("dark");
                    } else {
                        darkModePreference.setValue("light");
                    }
                }
                followSystemPreference.setChecked(useFollowSystem);
                // FollowSystemChangeListener is attached only on API 29 and up, where the switch
                // stays on screen.
                followSystemPreference.setOnPreferenceChangeListener(new FollowSystemChangeListener(this));
            }
        } else {
            if (this.followSystemPreference != null) {
                darkModeScreen.removePreference(followSystemPreference);
            }
            if (this.darkModePreference != null) {
                // The same dark/light preselection as in the newer branch, without any
                // follow-system check.
                if (PreferenceRegistry.useDarkTheme.value().booleanValue()) {
                    darkModePreference.setValue("dark");
                } else {
                    darkModePreference.setValue("light");
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        params.put("android_system_version", "Android " + Build.VERSION.RELEASE);
        // Sent on every resume, not just on first creation, with the OS release string prefixed by
        // "Android " as a parameter.
        Tracker2.trackEvent("android_darkmode", "setting", "entrance_darkmode", null, params);
    }
}
