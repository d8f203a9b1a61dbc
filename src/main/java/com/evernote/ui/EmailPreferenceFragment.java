/*
 * Shows the account's email as the summary of the "AddEmailToContacts" item; tapping it opens the
 * contacts app's insert screen filled in with that address. onResume closes the screen if the
 * account is logged out, and otherwise registers a listener on the account info preferences that
 * onPause removes. When "last_user_refresh_time" changes, the summary refresh is posted through
 * the handler, and it also runs on create and on every resume.
 */
package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class EmailPreferenceFragment extends EvernotePreferenceFragment {

    protected static final Logger2 LOGGER = Logger2.create(EmailPreferenceFragment.class);

    /**
     * Created with no looper given, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    protected Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker2.trackEvent("settings", "account", "add_evernote_email", 0L);

        addPreferencesFromResource(R.xml.email_preferences);
        updateEmailSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the listener is not called while the screen
        // is paused.
        getAccount().info().removeListener(preferenceChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getAccount().isLoggedIn()) {
            preferenceActivity.finish();
            return;
        }

        // Set up a listener whenever a key changes
        getAccount().info().registerListener(preferenceChangeListener);

        // Catches email changes that happened while the listener was unregistered.
        updateEmailSummary();
    }

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any other key is ignored.
            if ("last_user_refresh_time".equals(key)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEmailSummary();
                    }
                });
            }
        }
    };

    @SuppressWarnings("deprecation")
    protected void updateEmailSummary() {
        String unknown = preferenceActivity.getResources().getString(R.string.unknown);
        String email = getAccount().info().getEmail();

        if (TextUtils.isEmpty(email)) {
            email = unknown;
        }

        // An empty email becomes the unknown string and returns early, leaving the summary, click
        // listener and message item as they were.
        if (email.equals(unknown)) {
            return;
        }

        Preference p = findPreference("AddEmailToContacts");
        p.setSummary(email);

        final String capturedEmail = email;
        // The listener captures the email as it is at this refresh, and each later refresh
        // replaces it with a new one.
        p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference objPreference) {

                try {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    LOGGER.info("sdkVersion=" + sdkVersion, null);
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, getString(R.string.evernote_account));
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, capturedEmail);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOGGER.error("Couldn't start Contacts App", e);
                }

                return true;
            }
        });

        boolean initialized = EvernotePreferenceActivity.sInitialized;
        Preference messageP = findPreference("EmailMessage");
        // Disabled again on every refresh that reaches this point.
        EvernotePreferenceActivity.disablePreference(messageP);

    }
}
