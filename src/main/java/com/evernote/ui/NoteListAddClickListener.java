package com.evernote.ui;

import android.view.View;

import com.evernote.ui.skittles.NoteType;

/**
 * Starts a new text note from the note list, as its default new-note button does.
 */
class NoteListAddClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListAddClickListener(NoteListFragment q) {
        this.fragment = q;
    }

    @Override
    public void onClick(View view) {
        NoteListFragment fragment = this.fragment;
        fragment.handleNewNoteClick(fragment.mActivity, view, false, NoteType.TEXT);
    }
}
