/*
 * Reverses a batch of earlier note moves on a background thread, one note at a time, and returns a
 * TaskState of per-note successes and failures. Each note's draft is locked, its current GUID,
 * notebook and title are read from the destination account, and a MoveNotePreCheckAsyncTask
 * followed by a MoveNoteAsyncTask run synchronously to move it back.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;

import app.draft.DraftLockManager;

import logging.Logger2;

import java.io.IOException;
import java.util.List;

/**
 *  Moves the given notes back to where they were before the move, in the background.
 */
public class UndoMoveNotesAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 LOG = new Logger2("UndoMoveNotesAsyncTask", null);
    /**
     * Recorded moves; each supplies both accounts and the old and new note GUIDs.
     */
    protected List<MoveNotesAsyncTask.MovedNoteInfo> moves;

    public UndoMoveNotesAsyncTask(EvernoteFragment fragment, @NonNull Account account,
            List<MoveNotesAsyncTask.MovedNoteInfo> moves) {
        super(fragment, account);
        this.moves = moves;
    }

    @Override
    protected TaskState doInBackground(Void... params) {
        TaskState state = new TaskState(account, OperationMode.UNDO_MOVE, 0);

        for (MoveNotesAsyncTask.MovedNoteInfo move : moves) {
            // Counted before the try, so each attempted note is counted whether it succeeds or
            // fails.
            state.count++;
            String updatedMoveNoteId = null;
            String title = null;
            // True marks this note as failed in the finally block.
            boolean backtoStateBeforeMove = false;
            try {
                boolean isLinkedNote = move.isLinkedTarget;

                DraftLockManager.getInstance().lock(move.newNoteGuid);

                // The GUID resolved from the recorded one is used for every lookup below and for
                // the result.
                updatedMoveNoteId =
                        EvernoteService.getUpdatedGuid(move.destinationAccount, move.newNoteGuid, 0);
                // I need to fetch the current notebook and title for the moved note
                String destNotebookGuid;
                if (isLinkedNote) {
                    destNotebookGuid = move.destinationAccount.getNoteHelper().getLinkedNotebookGuid(updatedMoveNoteId);
                } else {
                    destNotebookGuid = move.destinationAccount.getNoteHelper().getNotebookGuidForNote2(updatedMoveNoteId,
                            false);
                }
                title = move.destinationAccount.getNoteHelper().getNoteTitle(updatedMoveNoteId, isLinkedNote);

                // Passes the destination account before the source account, together with the old
                // note GUID and original notebook, so the check runs for the move back.
                MoveNotePreCheckAsyncTask task = new MoveNotePreCheckAsyncTask(Evernote.getAppContext(),
                        move.destinationAccount, move.sourceAccount,
                        updatedMoveNoteId, destNotebookGuid, isLinkedNote,
                        move.oldNoteGuid, move.isLinked, null, title, move.originalNotebookGuid, getClass().getName());

                task.runInLegacyMode(false);
                // Runs the check directly on this thread rather than as a separate task.
                task.doInBackgroundWork();

                if (task.backgroundWorkCompletedSuccessfully()) {
                    MoveNoteAsyncTask mta = new MoveNoteAsyncTask(task.getMoveNotePreCheckerBridgerHelper());

                    mta.doInBackgroundWork();
                    // A failed move-back marks the note failed.
                    backtoStateBeforeMove = !mta.backgroundWorkCompletedSuccessfully();
                } else {
                    backtoStateBeforeMove = true;
                }

            } catch (Exception exception) {
                LOG.warn("doInBackground - exception thrown: ", exception);
                backtoStateBeforeMove = true;
            } finally {
                try {
                    // The draft is unlocked on every path; an IOException from unlock is ignored.
                    DraftLockManager.getInstance().unlock(move.newNoteGuid);
                } catch (IOException e) {
                }

                if (backtoStateBeforeMove) {
                    // updatedMoveNoteId is still null here when the GUID lookup threw.
                    state.addFailure(updatedMoveNoteId);
                    LOG.debug("UNDO MOVE failed for note : " + title, null);
                } else {
                    state.addSuccess(updatedMoveNoteId);
                }
            }
        }
        return state;
    }
}
