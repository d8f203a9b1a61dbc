/*
 * A delete-result TaskState that adds an undo action. It supplies the undo label from resources
 * and a click listener. It keeps the owning DeleteNotesAsyncTask and the holder pointing to
 * itself, so the listener can restore the notes that were handled successfully.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.atomic.AtomicReference;

class UndoAsyncTask extends MultiNoteAsyncTask.TaskState {

    final Context context;
    /**
     * Filled by the owner right after construction; the click listener reads the state through it.
     */
    final AtomicReference<UndoAsyncTask> reference;

    UndoAsyncTask(DeleteNotesAsyncTask owner, Account account, MultiNoteAsyncTask.OperationMode mode, int count, Context context, AtomicReference<UndoAsyncTask> reference) {
        super(account, mode, count);
        this.owner = owner;
        this.context = context;
        this.reference = reference;
    }

    @Nullable
    @Override
    protected String getActionText() {
        return context.getString(R.string.undo);
    }

    @Nullable
    @Override
    protected View.OnClickListener getActionListener() {
        return new UndoClickListener(this);
    }

    /**
     * Gives the click listener the owning task's fragment and business flag.
     */
    final DeleteNotesAsyncTask owner;

}
