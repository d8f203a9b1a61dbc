/*
 * Marks the fragment's load state as completed when run; it never clears the flag.
 */
package com.evernote.ui.note;

class SetFlagRunnable implements Runnable {

    final SingleNoteFragment fragment;

    SetFlagRunnable(final SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mLoadState.completed = true;
    }
}
