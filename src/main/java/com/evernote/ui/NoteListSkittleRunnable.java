package com.evernote.ui;

import com.evernote.ui.skittles.Skittle;

/**
 * Opens the note list's skittle, when it has one.
 */
class NoteListSkittleRunnable implements Runnable {

    final NoteListFragment fragment;

    NoteListSkittleRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Skittle skittle = fragment.skittlesController;
        if (skittle != null) {
            skittle.open(true);
        }
    }
}
