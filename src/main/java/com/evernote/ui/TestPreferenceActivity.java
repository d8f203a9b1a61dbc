package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /** Writes the entered service addresses (a bootstrap JSON) to the file, replacing what it held. */
    static void writeJsonToFile(int type, File file, String json) throws IOException {
        log.info("writeJsonToFile - type=" + type + " file=" + file, null);
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
