/*
 * Calls the fragment's reloadNote each time it runs.
 */
package com.evernote.ui.note;

class ReloadNoteRunnable implements Runnable {

    final SingleNoteFragment fragment;

    ReloadNoteRunnable(final SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reloadNote();
    }
}
