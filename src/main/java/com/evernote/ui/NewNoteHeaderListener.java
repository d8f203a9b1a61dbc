package com.evernote.ui;

public final class NewNoteHeaderListener
        implements NoteHeaderView.NoteSharingCallback {
    public final NewNoteFragment fragment;

    /**
     * Only stores the fragment.
     */
    public NewNoteHeaderListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    /** The note's share list was loaded: the composer's menu is rebuilt for the new member count. */
    public void updateSharedStateWhenGetListData(int sharedMemberCount) {
        fragment.refreshActionBar();
    }
}
