/*
 * Builds the help settings screen from XML and hooks its two entries, keyed "HelpAndLearning" and
 * "explore_yxbj", to one shared click listener that branches on the key. Help and learning opens a
 * browser view of either the account's support URL or, when help isn't enabled for the account, a
 * fixed help URL, and then logs a tracking event. The support URL is tagged with the app name,
 * build revision and username. The explore entry opens ExploreEvernoteActivity only when the
 * account enables that item.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.ExploreEvernoteActivity;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import app.props.BuildProperties;

public class HelpPreferenceFragment extends EvernotePreferenceFragment {

    static {
        new Logger2("HelpPreferenceFragment", null);
    }

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_preferences);

        Preference howToGetStartedPreferences = findPreference("HelpAndLearning");
        Preference explore_yxbj = findPreference("explore_yxbj");

        // The listener field is assigned when the fragment is constructed, before onCreate runs,
        // so it is already set here.
        howToGetStartedPreferences.setOnPreferenceClickListener(clickListener);
        explore_yxbj.setOnPreferenceClickListener(clickListener);
    }

    /**
     * Returning true marks the click as handled; any other key returns false so the preference's
     * default handling goes ahead.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "HelpAndLearning": {
                    final String userName = getAccount().info().getUsername();
                    Uri uri;
                    if (getAccount().info().isHelpEnabled()) {
                        // The three query parameters are appended to whatever query the support
                        // URL already carries.
                        uri = Uri.parse(getAccount().info().getSupportUrl()).buildUpon()
                                .appendQueryParameter("application", "YXBJAndroidNew")
                                .appendQueryParameter("application_version", BuildProperties.getInstance(Evernote.getAppContext()).getInfo(BuildProperties.InfoKey.REVISION))
                                .appendQueryParameter("requestor_username", userName)
                                .build();
                    } else {
                        uri = Uri.parse("https://help.notes.example/hc/?layout=inapp");
                    }
                    preferenceActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    Tracker2.trackEvent("settings", "support", "help_and_learning", 0L);
                    return true;
                }
                case "explore_yxbj": {
                    // When the item is disabled the click is still consumed, with nothing opened.
                    if (getAccount().info().isHomeExploreItemEnabled()) {
                        Tracker2.trackEvent("internal_android_click",
                                "NoteListFragment", "about", 0L);
                        Intent intent = new Intent();
                        intent.setClass(preferenceActivity, ExploreEvernoteActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    };
}
