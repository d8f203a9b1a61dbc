package com.evernote.asynctask;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;

import java.util.Collection;

import notes.ClipboardUtils;

/**
 * MultiNoteAsyncTask extension that copies the links of a list of notes into the clipboard
 */
public class CopyNoteLinksAsyncTask extends MultiNoteAsyncTask {

    /**
     * logger for this task
     */
    protected static final logging.Logger2 LOG = new logging.Logger2("CopyNoteLinksAsyncTask", null);

    /*
     * Notes whose links are copied into the clipboard
     */
    private Collection<String> noteGuids;

    /**
     * builds new list of note links
     */
    private StringBuilder resultBuilder;
    /**
     * whether the link source is looked up and passed on when building each link
     */
    private boolean includeSource;

    /**
     * Constructor
     *
     * @param notesFragment the fragment the task belongs to
     * @param account       The Account under which the task should operate
     * @param noteGuids     Notes to be shared
     * @param includeSource whether to look up the link source for each note
     */
    public CopyNoteLinksAsyncTask(final EvernoteFragment notesFragment,
                                  @NonNull final Account account,
                                  final Collection<String> noteGuids, boolean includeSource) {
        super(notesFragment, account);

        // The collection is kept by reference and iterated later on the background thread, so the
        // caller must not change it meanwhile.
        this.noteGuids = noteGuids;
        this.includeSource = includeSource;
        // Filled in doInBackground and read in onPostResult; the task framework orders those two
        // calls, so no locking is used.
        resultBuilder = new StringBuilder();
    }

    /**
     * Builds the link of each note; notes without a link are recorded as failures.
     *
     * @param params Standard doInBackground params array (unused by this subclass).
     * @return the populated state object reflecting the outcome of this change.
     */
    @Override
    protected TaskState doInBackground(Void... params) {
        TaskState state = new TaskState(account, OperationMode.COPY_NOTE_LINKS, 0);

        for (String noteGuid : noteGuids) {
            state.count += 1;

            String link;
            if (includeSource) {
                // With includeSource the link is built from the note's looked-up source; otherwise
                // the source is null.
                String source = account.notes().getLinkedNotebookGuidForNote2(noteGuid);
                link = account.notes().getNoteLinkUrl(noteGuid, source);
            } else {
                link = account.notes().getNoteLinkUrl(noteGuid, null);
            }

            // A null or empty link counts as a failure and adds nothing to the clipboard text.
            if (TextUtils.isEmpty(link)) {
                state.addFailure(noteGuid);
            } else {
                state.addSuccess(noteGuid);
                // Each link ends in a newline, so two notes give "link1\nlink2\n".
                resultBuilder.append(link).append("\n");
            }
        }

        return state;
    }

    /** Implementation does super and then copies compilation of links into a clipboard
     * @see MultiNoteAsyncTask#onPostResult(MultiNoteAsyncTask.TaskState, boolean)
     */
    @CallSuper
    @Override
    protected void onPostResult(TaskState result, boolean operationWasDestructive) {
        super.onPostResult(result, operationWasDestructive);
        LOG.log("onPostResult - mResultStringBuilder.length() = " + resultBuilder.length(), null);
        // Copy the links to the clipboard.
        if (resultBuilder.length() > 0) {
            ClipboardUtils.copyToClipboard(resultBuilder.toString(), false);
        }
    }
}
