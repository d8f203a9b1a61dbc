/*
 * Fills the About settings page from its XML and puts the installed app's version name, read from
 * the package manager, into the summary of the VERSION row.
 */
package com.evernote.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;

import com.obnevio.oldEverTask.R;

/**
 * Settings page "About": the installed version and the way to the legal pages.
 */
public class AboutPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);
        Preference version = findPreference("VERSION");
        try {
            PackageInfo info = preferenceActivity.getPackageManager()
                    .getPackageInfo(preferenceActivity.getPackageName(), 0);
            version.setSummary(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // When the app's own package can't be looked up, the error is only logged, the row
            // keeps the summary its XML gives, and the page still opens.
            LOG.error("onCreate - no package info", e);
        }
    }
}
