/*
 * Click handler for the note-list delete confirmation. It removes the dialog through the fragment,
 * then starts a multi-note delete task with the fragment's account, value list and linked state.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.asynctask.DeleteNotesAsyncTask;

class NoteListDeleteDialogListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListDeleteDialogListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismisses dialog 2103, then moves the selected notes to the trash.
        this.fragment.betterRemoveDialog(2103);
        // The account, values and linked state are read at click time, so the task gets the
        // selection as it stands when the user confirms.
        new DeleteNotesAsyncTask(fragment, fragment.getAccount(), fragment.getValueList(), fragment.isLinked())
                .executeMultiNoteTask();
    }
}
