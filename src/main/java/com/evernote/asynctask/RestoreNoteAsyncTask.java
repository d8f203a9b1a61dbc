/*
 * Restores notes in the background by calling the account's noteHelper().deleteNoteLocally with a
 * notes URI chosen by fromTrash. A guid counts as restored when that call reports more than zero
 * affected rows. Results go into a TaskState in RESTORE mode, and a cancellation returns the state
 * as it is so far.
 */
package com.evernote.asynctask;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

public class RestoreNoteAsyncTask extends MultiNoteAsyncTask
{
    protected static final Logger2 LOG;
    private boolean fromTrash;
    private List<String> guids;
    
    public RestoreNoteAsyncTask(final EvernoteFragment evernoteFragment, @NonNull final Account account, final String guid, final boolean fromTrash) {
        // Wraps the single guid in a list so that both constructors share one path.
        this(evernoteFragment, account, Collections.singletonList(guid), fromTrash);
    }
    
    public RestoreNoteAsyncTask(final EvernoteFragment evernoteFragment, @NonNull final Account account, final List<String> list, final boolean fromTrash) {
        super(evernoteFragment, account);
        this.fromTrash = fromTrash;
        // Copies the list, so later changes to the caller's list do not affect a running restore.
        this.guids = new ArrayList<String>(list);
    }
    
    protected TaskState doInBackground(final Void... array) {
        final TaskState taskState = new TaskState(super.account, OperationMode.RESTORE, 0);
        final StringBuilder message = new StringBuilder("doInBackground - restoring ");
        message.append(this.guids.size());
        message.append(" note(s)");
        LOG.debug(message.toString(), null);
        for (final String guid : this.guids) {
            if (this.isCancelled()) {
                RestoreNoteAsyncTask.LOG.debug("doInBackground - isCancelled() returned true so returning early", null);
                return taskState;
            }
            ++taskState.count;
            // The URI depends only on fromTrash, so it is the same for every guid.
            final Uri uri = ProviderUris.getNotesUri(true, this.fromTrash);
            // A return of 0, for example for a guid with no matching row, records a failure.
            if (super.account.noteHelper().deleteNoteLocally(guid, uri, true, true) > 0) {
                taskState.addSuccess(guid);
            }
            else {
                taskState.addFailure(guid);
            }
        }
        return taskState;
    }
    
    static {
        LOG = new Logger2("RestoreNoteAsyncTask", null);
    }
}
