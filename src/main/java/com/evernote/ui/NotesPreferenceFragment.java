package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.oldEverTask.R;

/**
 * Settings page "Notes": how new notes get their titles and how links show. The check boxes write
 * the keys that PreferenceRegistry reads.
 */
public class NotesPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notes_preferences);
    }
}
