package com.evernote.ui;

import android.view.View;

/**
 * Starts a new note of the factory's default type from the note list.
 */
class NoteListAddClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListAddClickListener(NoteListFragment q) {
        this.fragment = q;
    }

    @Override
    public void onClick(View view) {
        NoteListFragment q = this.fragment;
        q.startActivity(NoteListFragment.createIntent(q, q.noteFactory.getDefaultType(), false));
    }
}
