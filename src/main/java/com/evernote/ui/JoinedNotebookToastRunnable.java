/*
 * Shows a snackbar that names the notebook just joined, using the note list fragment's container
 * view and its activity for the text.
 */
package com.evernote.ui;

import com.evernote.util.SnackbarUtils;
import com.obnevio.oldEverTask.R;

class JoinedNotebookToastRunnable implements Runnable {

    final NoteListFragment noteListFragment;
    final String notebookName;

    JoinedNotebookToastRunnable(NoteListFragment noteListFragment, String notebookName) {
        this.noteListFragment = noteListFragment;
        this.notebookName = notebookName;
    }

    public void run() {
        // Skips the snackbar once the fragment is detached, because both its activity and its
        // container are needed.
        if (!noteListFragment.isAttachedToActivity()) {
            return;
        }
        SnackbarUtils.showSnackbar(noteListFragment.getContainerView(),
                noteListFragment.mActivity.getString(R.string.joined_notebook_x, notebookName), null, null, 0);
    }
}
