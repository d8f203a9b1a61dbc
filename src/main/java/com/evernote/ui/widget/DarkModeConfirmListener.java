/*
 * Applies the dark-mode choices from the preference screen when the user confirms the restart
 * dialog. It copies the follow-system switch and the dark-mode list value from the fragment into
 * PreferenceRegistry, records the chosen mode with Tracker2, and applies the theme setting. It
 * then relaunches the app's launch activity so the new theme takes effect.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.ui.ThemeHelper;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;

class DarkModeConfirmListener implements DialogInterface.OnClickListener {

    final Activity activity;

    final DarkModePreferenceFragment fragment;

    DarkModeConfirmListener(DarkModePreferenceFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply follow system switch toggle
        if (fragment.followSystemPreference != null) {
            Log.i("DarkMode", "followSystemSwitch: isChecked = " + fragment.followSystemPreference.isChecked());
            // Skipped when the fragment has no follow-system preference, which leaves the stored
            // value unchanged.
            PreferenceRegistry.useFollowSystem.setValue(fragment.followSystemPreference.isChecked());
        }
        // apply dark mode toggle
        if (fragment.darkModePreference != null) {
            Log.i("DarkMode", "darkModeSwitch: getValue = " + fragment.darkModePreference.getValue());
            // TextUtils.equals is null-safe, so any value other than "dark", null included, stores
            // the light theme.
            if (TextUtils.equals(fragment.darkModePreference.getValue(), "dark")) {
                PreferenceRegistry.useDarkTheme.setValue(true);
                Tracker2.trackEvent("android_darkmode",
                        "app_darkmode",
                        "dark_mode",
                        null);
            } else {
                PreferenceRegistry.useDarkTheme.setValue(false);
                Tracker2.trackEvent("android_darkmode",
                        "app_darkmode",
                        "normal_mode",
                        null);
            }
        }
        // Runs after both stored values above are written, whether or not either preference
        // existed.
        ThemeHelper.applyThemeSetting();
        // restart this app
        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The flags ask Android to clear the activities in the existing task, so the launch
        // activity starts fresh with the new theme instead of returning to screens built under the
        // old one.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Started through the fragment; the activity is used only to look up the launch intent.
        fragment.startActivity(mStartActivity);
    }
}
