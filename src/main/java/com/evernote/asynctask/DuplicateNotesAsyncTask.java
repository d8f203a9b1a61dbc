/*
 * Duplicates each listed note by running a DuplicateNoteAsyncTask's background work directly on
 * this task's background thread, one note after another. Each guid is then recorded as a success
 * or failure in a DUPLICATE TaskState.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;

import logging.Logger2;

import java.util.List;

public class DuplicateNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 LOG = new Logger2("DuplicateNotesAsyncTask", null);

    private List<String> notes;
    private String notebookGuid;
    private boolean business;
    private boolean keepTags;
    private String title;
    private String sourceNotebook;

    /**
     * Holds the fragment that is handed to every per-note DuplicateNoteAsyncTask.
     */
    private EvernoteFragment fragment2;

    public DuplicateNotesAsyncTask(EvernoteFragment fragment, @NonNull Account account, List<String> notes, boolean business, String notebookGuid, boolean keepTags, String title, String sourceNotebook) {
        super(fragment, account);
        fragment2 = fragment;
        this.notes = notes;
        this.business = business;
        this.notebookGuid = notebookGuid;
        this.keepTags = keepTags;
        this.title = title;
        this.sourceNotebook = sourceNotebook;
    }

    @Override
    protected TaskState doInBackground(Void... params) {
        TaskState result = new TaskState(account, OperationMode.DUPLICATE, 0);
        boolean success;
        for (String guid : notes) {
            try {
                // The cancel check sits inside the try, so the notes handled before it keep their
                // results in the returned state.
                if (isCancelled()) {
                    LOG.debug("doInBackground - isCancelled() returned true so returning early", null);
                    return result;
                }
                result.count++;
                // Holds the notebook guid found for the note: the linked-notebook lookup when
                // business is set, otherwise the personal one.
                String duplicateGuid = business ? account.getNoteHelper().getLinkedNotebookGuidForNote2(guid) : account.getNoteHelper().getNotebookGuidForNote2(guid, false);
                DuplicateNoteAsyncTask task = new DuplicateNoteAsyncTask(fragment2, guid, duplicateGuid, business, notebookGuid, keepTags, title, sourceNotebook, null);
                task.doBackgroundWork();
                success = task.backgroundWorkCompletedSuccessfully();
                if (success) {
                    result.addSuccess(guid);
                } else {
                    result.addFailure(guid);
                }
            } catch (Exception e) {
                LOG.error("doInBackground - exception thrown: ", e);
                result.addFailure(guid);
            }
        }
        return result;
    }

}
