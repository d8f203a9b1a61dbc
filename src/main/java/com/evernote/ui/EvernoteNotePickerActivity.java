/*
 * Runs the standalone note list as a picker by supplying a NoteListPickerFragment as its content,
 * showing no skittle, and logging a page view under /notePicker.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.tablet.NoteListAloneActivity;

public class EvernoteNotePickerActivity extends NoteListAloneActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListPickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Skittle getSkittle(EvernoteFragment evernoteFragment){
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked in onResume, so the page view is counted again each time the picker comes back
        // to the foreground, not only on first creation.
        Tracker2.trackPageView("/notePicker");
    }
}
