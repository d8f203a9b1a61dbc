/*
 * Handles a tap on the undo action by starting a RestoreNoteAsyncTask for the successful entries
 * of the delete's state. It uses the owner's fragment and business flag.
 */
package com.evernote.asynctask;

import android.view.View;

import com.evernote.ui.EvernoteFragment;

class UndoClickListener implements View.OnClickListener {

    final UndoAsyncTask outer;

    UndoClickListener(UndoAsyncTask outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        try {
            new RestoreNoteAsyncTask(
                    (EvernoteFragment) outer.owner.fragment,
                    outer.account,
                    outer.reference.get().getSuccessfulNames(),
                    outer.owner.business).executeMultiNoteTask();
        } catch (Exception e) {
            // A restore that fails to start is only logged, with no retry.
            DeleteNotesAsyncTask.LOG.error("DeleteNotesAsyncTask(): error while trying to restore notes", e);
        }
    }

}
