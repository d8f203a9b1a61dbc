/*
 * Preference screen loaded from legal_preferences with three entries. Privacy policy and terms of
 * service open WebActivity with URLs built from the account's web prefix, and the notice entry
 * opens InformationActivity. Each click records a tracker event and returns true, marking the
 * click as handled. Each time the fragment resumes, a screen view is tracked under "/legal".
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class LegalPreferenceFragment extends EvernotePreferenceFragment {

    static {
        Logger2.forClass(LegalPreferenceFragment.class);
    }

    /**
     * Application context set in onCreate and used only to build the explicit intent for
     * InformationActivity.
     */
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.legal_preferences);

        context = preferenceActivity.getApplicationContext();

        // Each key must exist in legal_preferences, or the listener call on the next line throws
        // NullPointerException.
        Preference privacyPolicy = findPreference("PRIVACY_POLICY");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = WebActivity.createUrlIntent(
                        preferenceActivity,
                        Uri.parse(ServiceUrls.getPrivacyUrl(getAccount().getInfo().getWebPrefixUrl())));
                preferenceActivity.startActivity(intent);
                // This click is tracked under the "legal" action; the other two entries use
                // "support".
                Tracker2.trackEvent("settings", "legal", "view_privacy_policy", 0L);

                return true;
            }
        });

        Preference notice = findPreference("NOTICE");
        notice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent intent = new Intent();
                // An explicit component intent, so no other app can receive it.
                intent.setClass(context, InformationActivity.class);
                preferenceActivity.startActivity(intent);
                Tracker2.trackEvent("settings", "support", "view_attributions", 0L);
                return true;
            }
        });


        Preference terms = findPreference("TERMS_OF_SERVICE");
        terms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Like the privacy entry, the terms URL is built from the account's web prefix
                // each time the entry is clicked.
                Uri uri = Uri.parse(ServiceUrls.getTermsUrl(getAccount().getInfo().getWebPrefixUrl()));
                Intent intent = WebActivity.createUrlIntent(preferenceActivity, uri);
                preferenceActivity.startActivity(intent);
                Tracker2.trackEvent("settings", "support", "view_terms_service", 0L);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackScreen("/legal");
    }

}
