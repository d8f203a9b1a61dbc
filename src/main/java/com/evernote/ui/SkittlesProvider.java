/*
 * Returns the note list fragment's skittlesController field, read fresh on each call to
 * getSkittle.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.Skittle;

class SkittlesProvider implements EvernoteFragment.SkittleProvider {

    final NoteListFragment fragment;

    SkittlesProvider(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Skittle getSkittle() {
        return this.fragment.skittlesController;
    }
}
