/*
 * Drawer-based activity that hosts a NoteViewFragment and marks the dialogs it shows as triggered
 * from inside a note.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteViewFragment;

import logging.Logger2;

public class DrawerNoteViewActivity extends DrawerAbstractActivity {
    static {
        new Logger2("DrawerNoteViewActivity", null);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteViewFragment();
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewActivity";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before super.onCreate so the in-note trigger is already in place while the
        // superclass runs its setup.
        mShowDialogCallOrigin = com.evernote.messages.MessageCardPolicy.MessageTrigger.IN_NOTE;
        super.onCreate(bundle);
    }


}
