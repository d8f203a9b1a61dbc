/*
 * Moves a list of notes into one target notebook, possibly in another account, one note at a time,
 * and builds a result that can show a snackbar with an undo action. For each note, moveNote checks
 * the change-notebook permission and looks up the note's current notebook, its title and the
 * notebook's share name. It then runs a MoveNotePreCheckAsyncTask inline and, only if that
 * succeeds, a MoveNoteAsyncTask built from the precheck's bridge helper. Each note is recorded as
 * a success or a failure, and each success also gets a MovedNoteInfo. doInBackground wraps that
 * outcome in a MoveNotesUndoResult, whose snackbar action starts UndoMoveNotesAsyncTask on the
 * recorded notes.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.support.design.widget.HackedSnackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotesHelper;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class MoveNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 LOG = new Logger2 ("MoveNotesAsyncTask", null);

    /**
     * Notes to move, in list order; a guid listed twice is attempted twice and counted twice.
     */
    protected List <String> noteGuids;
    /**
     * Chooses the linked-notebook lookups for each note's current notebook and title.
     */
    private boolean isLinkedSource;
    private String targetNotebookGuid;
    /**
     * Passed unchanged to each precheck, and also stored in every MovedNoteInfo as isLinkedTarget.
     */
    private boolean replaceExisting;
    private String targetNotebookName;
    private String targetNotebookLabel;
    private Account targetAccount;

    /**
     * One entry per successfully moved note; the undo action hands a list of these to
     * UndoMoveNotesAsyncTask.
     */
    public static class MovedNoteInfo {

        public Account sourceAccount;
        public Account destinationAccount;
        public String newNoteGuid;
        public String oldNoteGuid;
        public String originalNotebookGuid;
        public boolean isLinked;
        public boolean isLinkedTarget;

        public MovedNoteInfo (
                @NonNull Account sourceAccount,
                Account targetAccount,
                @NonNull String newNoteGuid,
                @NonNull String origNoteGuid,
                boolean isLinked,
                @Nullable String originalNotebookGuid,
                boolean replace) {
            this.sourceAccount = sourceAccount;
            this.destinationAccount = targetAccount;
            this.newNoteGuid = newNoteGuid;
            this.oldNoteGuid = origNoteGuid;
            this.originalNotebookGuid = originalNotebookGuid;
            this.isLinked = isLinked;
            this.isLinkedTarget = replace;
        }
    }

    /**
     * Holds the per-run tally (count plus the success and failure lists kept by TaskState) and the
     * moved-note records; the target notebook name and label are used only to build the snackbar
     * text.
     */
    public static class MoveNotesResult extends TaskState {

        protected final List <MoveNotesAsyncTask.MovedNoteInfo> movedNotes = new ArrayList <> ();

        protected final String targetNotebookName;
        protected final String targetNotebookLabel;

        protected final Account targetAccount;

        public MoveNotesResult (@NonNull Account account,
                                @NonNull Account targetAccount,
                                @NonNull OperationMode mode,
                                @Nullable String targetNotebookName,
                                @Nullable String targetNotebookLabel) {
            // The count starts at zero, and moveNote increments it once per guid.
            super (account, mode, 0);
            this.targetNotebookName = targetNotebookName;
            this.targetAccount = targetAccount;
            this.targetNotebookLabel = targetNotebookLabel;
        }

        @Nullable
        @Override
        protected String getActionText () {
            return Evernote.getAppContext ().getString (R.string.undo).toUpperCase ();
        }

        @Override
        public HackedSnackbar showCountSnackbar (Context context, @Nullable View view) {
            final String moveMessage;
            // A cross-account move formats the target label into moved_to_notebook, then appends "
            // - " and the notebook name; a same-account move formats only the name. For example,
            // label "Work" and name "Ideas" across accounts give the formatted label text followed
            // by " - Ideas".
            if (!account.equals (targetAccount)) {
                final String fromLabel = context.getString (R.string.moved_to_notebook, this.targetNotebookLabel);
                moveMessage = fromLabel + " - " + this.targetNotebookName;
            } else {
                moveMessage = context.getString (R.string.moved_to_notebook, this.targetNotebookName);
            }
            // The action listener comes from getActionListener, which MoveNotesUndoResult
            // overrides to start the undo.
            return showSnackbar (view,
                    moveMessage,
                    Evernote.getAppContext ().getString (R.string.undo).toUpperCase (),
                    getActionListener (),
                    0);
        }
    }

    /**
     * This is the result doInBackground returns: the same data as MoveNotesResult plus the
     * fragment, so its snackbar action can launch the undo task.
     */
    public static class MoveNotesUndoResult extends MoveNotesResult {

        private EvernoteFragment fragment;

        public MoveNotesUndoResult (@NonNull Account account,
                                    @NonNull Account targetAccount,
                                    @NonNull OperationMode mode,
                                    @Nullable String targetNotebookName,
                                    @Nullable String targetNotebookLabel,
                                    EvernoteFragment fragment,
                                    List <MoveNotesAsyncTask.MovedNoteInfo> results) {
            super (account, targetAccount, mode, targetNotebookName, targetNotebookLabel);
            this.fragment = fragment;
            // When doInBackground builds this, results holds only the notes that were actually
            // moved, so undo never sees failed ones.
            this.movedNotes.addAll (results);
        }

        @Nullable
        @Override
        protected View.OnClickListener getActionListener () {
            return new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // Each tap builds a new undo task over the same movedNotes list, using this
                    // result's source account.
                    new UndoMoveNotesAsyncTask (fragment, account, movedNotes).executeMultiNoteTask ();
                }
            };
        }
    }

    public MoveNotesAsyncTask (EvernoteFragment fragment,
                               @NonNull Account sourceAccount,
                               Account targetAccount,
                               List <String> noteGuids,
                               boolean isLinkedSource,
                               String targetNotebookGuid,
                               String targetNotebookName,
                               boolean replaceExisting,
                               String targetNotebookLabel) {
        super (fragment, sourceAccount);
        this.noteGuids = noteGuids;
        this.isLinkedSource = isLinkedSource;
        this.targetNotebookGuid = targetNotebookGuid;
        this.targetNotebookName = targetNotebookName;
        this.replaceExisting = replaceExisting;
        this.targetNotebookLabel = targetNotebookLabel;
        // A null target means a move within the source account; the fallback keeps targetAccount
        // non-null for the result's account comparison.
        this.targetAccount = targetAccount != null ? targetAccount : sourceAccount;
    }

     /**
      * Runs synchronously on the calling thread. Every guid ends its iteration as exactly one
      * success or one failure. Example: for three guids where the first moves, the second lacks
      * permission and the third's precheck fails, the result has count 3, one success, two
      * failures and one MovedNoteInfo.
      */
     public static MoveNotesAsyncTask.MoveNotesResult moveNote (@NonNull Account account,
                                                                               Account targetAccount,
                                                                               List <String> noteGuids,
                                                                               boolean isLinkedSource,
                                                                               String targetNotebookGuid,
                                                                               String targetNotebookName,
                                                                               boolean replaceExisting,
                                                                               String targetNotebookLabel ) {
        MoveNotesAsyncTask.MoveNotesResult result = new MoveNotesAsyncTask.MoveNotesResult(account, targetAccount, OperationMode.MOVE, targetNotebookName, targetNotebookLabel);

        for (String noteGuid : noteGuids) {
            result.count ++;
            boolean moveResult = false;
            MoveNotesAsyncTask.MovedNoteInfo movedNoteInfo = null;
            try {

                // Missing permission is not an error: nothing is thrown, moveResult stays false,
                // and the finally block records a failure.
                if (!NotePermissionHelper.canChangeNotebook(NotePermissionHelper.getPermissions2(account, noteGuid))) {
                    LOG.debug ("doInBackground - no permission to move note; skipping", null);
                } else {
                    NotesHelper helper = account.notesHelper();
                    // The note's current (source) notebook. It is passed to the precheck as the
                    // source and is stored as the old guid in MovedNoteInfo.
                    String sourceNotebookGuid = isLinkedSource ? helper.getLinkedNotebookGuidForNote2(noteGuid) : helper.getNotebookGuidForNote2(noteGuid, false);
                    String filteredTitle = helper.getNoteTitle(noteGuid, isLinkedSource);
                    // The source notebook's name: undo passes it to the precheck as the name of the notebook moved to.
                    String originalNotebookGuid = account.notebookHelper().getNotebookShareName(sourceNotebookGuid, isLinkedSource);

                    // The precheck runs inline on this thread through doInBackgroundWork instead
                    // of being started as its own async task.
                    MoveNotePreCheckAsyncTask warmUpTask = new MoveNotePreCheckAsyncTask(Evernote.getAppContext (),
                            account,
                            targetAccount,
                            noteGuid,
                            sourceNotebookGuid,
                            isLinkedSource,
                            targetNotebookGuid,
                            replaceExisting,
                            null,
                            filteredTitle,
                            targetNotebookName,
                            MoveNotesAsyncTask.class.getName ());
                    warmUpTask.runInLegacyMode(false);
                    warmUpTask.doInBackgroundWork();


                    // A failed precheck leaves moveResult false, so the note is recorded as a
                    // failure and no move is attempted.
                    if (!warmUpTask.backgroundWorkCompletedSuccessfully()) {
                    } else {
                        // The move task takes its inputs from the precheck's bridge helper, so it
                        // runs only after a successful precheck.
                        MoveNoteAsyncTask moveTask = new MoveNoteAsyncTask (warmUpTask.getMoveNotePreCheckerBridgerHelper());
                        moveTask.doInBackgroundWork ();

                        if (!moveTask.backgroundWorkCompletedSuccessfully()) {
                        } else {
                            moveResult = true;
                            movedNoteInfo = new MoveNotesAsyncTask.MovedNoteInfo(account, targetAccount, moveTask.newNoteGuid(), sourceNotebookGuid, isLinkedSource, originalNotebookGuid, replaceExisting);
                        }

                    }

                }
            } catch (Exception e) {
                // An exception ends only this note; the loop continues with the next guid, and
                // finally records this one as a failure.
                LOG.error ("doInBackground - exception thrown: ", e);
            } finally {
                // moveResult becomes true only after both tasks succeed, so the success list and
                // movedNotes stay in step.
                if (moveResult) {
                    result.addSuccess (noteGuid);
                    result.movedNotes.add(movedNoteInfo);
                }
                else {
                    result.addFailure (noteGuid);
                }
            }
        }
        return result;
    }

    @Override
    protected TaskState doInBackground (Void... params) {
        // Delegates to moveNote on the background thread, then copies the outcome into a
        // MoveNotesUndoResult, which carries the fragment that the undo action needs.
        MoveNotesAsyncTask.MoveNotesResult result = moveNote(this.account, this.targetAccount, this.noteGuids, this.isLinkedSource,
                this.targetNotebookGuid, this.targetNotebookName, this.replaceExisting, this.targetNotebookLabel);
        // The undo result takes the inner result's count and each note's success or failure.
        MoveNotesUndoResult undoResult = new MoveNotesUndoResult(result.account, result.targetAccount, result.mode, result.targetNotebookName, result.targetNotebookLabel, (EvernoteFragment) fragment, result.movedNotes);
        undoResult.count = result.count;
        // Successes are looked up by guid, so a guid listed twice that succeeded on either attempt
        // is added as a success both times here.
        for (String noteGuid : this.noteGuids) {
            if (result.getSuccessfulNames ().contains (noteGuid)) {
                undoResult.addSuccess (noteGuid);
            } else {
                undoResult.addFailure (noteGuid);
            }
        }
        return undoResult;

    }
}
