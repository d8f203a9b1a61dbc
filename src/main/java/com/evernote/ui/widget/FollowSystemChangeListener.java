/*
 * Reacts to the follow-system switch on the dark-mode screen. Turning it on removes the manual
 * dark-mode list from the screen and records whether the device currently looks dark. Turning it
 * off puts the list back, selects the entry matching the stored dark-theme flag, and records that
 * mode. The PreferenceRegistry values are not written here; DarkModeConfirmListener writes them
 * when the user confirms.
 */
package com.evernote.ui.widget;

import android.content.res.Configuration;
import android.preference.Preference;

import androidx.appcompat.app.AppCompatDelegate;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;

import java.util.HashMap;
import java.util.Map;

class FollowSystemChangeListener implements Preference.OnPreferenceChangeListener {

    final DarkModePreferenceFragment fragment;

    FollowSystemChangeListener(DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DarkModePreferenceFragment.LOGGER.debug("followSystemSwitch newValue = "+ newValue, null);
        // The new value must be a Boolean: unboxing null throws NullPointerException, and any
        // other type throws ClassCastException.
        boolean isChecked = (Boolean) newValue;
        if (isChecked) {
            // collapse dark mode preference screen
            fragment.darkModeScreen.removePreference(fragment.darkModePreference);
            // track follow system mode
            Map<String, String> params = new HashMap<>();
            // Counted as dark when either the system configuration reports night mode or
            // AppCompat's default night mode is forced on, so a forced app setting is reported
            // dark even on a light system.
            boolean isDarkMode = ((fragment.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES)
                    || (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
            if (isDarkMode) {
                params.put("mode", "mode_dark");
            } else {
                params.put("mode", "mode_light");
            }
            Tracker2.trackEventWithParams("android_darkmode", "system_darkmode", "open_follow_system",
                    null, params);
        } else {
            // show dark mode preference screen
            fragment.darkModeScreen.addPreference(fragment.darkModePreference);
            // track manual mode
            Map<String, String> params = new HashMap<>();
            // The list is re-synced from the stored flag, so switching follow-system off shows the
            // last confirmed manual choice and overwrites any earlier unconfirmed selection.
            if (PreferenceRegistry.useDarkTheme.getValue()) {
                params.put("mode", "dark_mode");
                fragment.darkModePreference.setValue("dark");
            } else {
                params.put("mode", "normal_mode");
                fragment.darkModePreference.setValue("light");
            }
            Tracker2.trackEventWithParams("android_darkmode", "system_darkmode", "close_follow_system",
                    null, params);
        }
        // Returning true lets the switch keep its new checked state.
        return true;
    }
}
