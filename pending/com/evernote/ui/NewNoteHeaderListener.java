package com.evernote.ui;

public final class NewNoteHeaderListener
        implements NoteHeaderView.NoteSharingCallback {
    public final NewNoteFragment fragment;

    /**
     * Only stores the fragment; no callback methods are implemented here.
     */
    public NewNoteHeaderListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }
}
