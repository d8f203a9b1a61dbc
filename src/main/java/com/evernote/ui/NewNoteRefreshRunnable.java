/*
 * Runnable wrapper that calls refreshUi on the held NewNoteFragment, so a UI refresh can be posted
 * for later.
 */
package com.evernote.ui;

class NewNoteRefreshRunnable implements Runnable {

    final NewNoteFragment fragment;

    NewNoteRefreshRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshUi();
    }
}
