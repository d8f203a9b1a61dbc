/*
 * Handles the confirm button of the rename dialog. It shows dialog 3839, starts a
 * RenameThreadAsyncTask for the fragment's thread with the field's current text, and removes
 * dialog 3838; RenameThreadCallback reads this listener's fields when the result arrives.
 */
package com.evernote.messaging;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.evernote.asynctask.RenameThreadAsyncTask;

class RenameThreadClickListener implements DialogInterface.OnClickListener {

    final MessageThreadChatFragment fragment;
    final EditText editText;

    RenameThreadClickListener(final MessageThreadChatFragment fragment, final EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.betterShowDialog(3839);

        final RenameThreadAsyncTask renameThreadAsyncTask = new RenameThreadAsyncTask(fragment.getAccount(),
                    fragment.threadId,
                    editText.getText().toString(),
                    new RenameThreadCallback(this));
        // The thread-pool executor runs the rename alongside other AsyncTasks instead of queuing
        // it behind them on the default serial executor.
        renameThreadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        fragment.betterRemoveDialog(3838);
    }
}
