/*
 * Wraps a CeNoteFragment reference so it can serve as a NoteHistoryOwner.
 */
package com.evernote.ui.note;

class CeFragmentHolder implements NoteHistoryOwner {

    final CeNoteFragment fragment;

    CeFragmentHolder(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
