package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.oldEverTask.R;

/**
 * This fragment can be used anytime a fragment with no preferences is required.
 */
public class BlankPreferenceFragment extends EvernotePreferenceFragment {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.blank_preferences);
    }
}
