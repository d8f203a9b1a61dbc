/*
 * Logs an internal show event for the share notebook dialog, then asks the note list fragment to
 * show dialog 2114.
 */
package com.evernote.ui;

class ShowShareDialogRunnable implements Runnable {

    final NoteListFragment noteListFragment;

    ShowShareDialogRunnable(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    public void run() {
        com.evernote.client.tracker.Tracker2.trackEvent("internal_android_show",
                "NotebookFragment-FDShareNotebookDialog", "", 0L);
        noteListFragment.showDialog(2114);
    }
}
