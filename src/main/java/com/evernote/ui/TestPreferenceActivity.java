package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Developer screen reached from the landing page's test menu: each entry runs one maintenance
 * action for the current account.
 */
public class TestPreferenceActivity extends EnPreferenceActivity {

    public static final Logger2 log = Logger2.forClass(TestPreferenceActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.test_preferences);
        TestPreferenceClickListener listener = new TestPreferenceClickListener(this);
        for (String key : TestPreferenceClickListener.KEYS) {
            findPreference(key).setOnPreferenceClickListener(listener);
        }
    }
}
