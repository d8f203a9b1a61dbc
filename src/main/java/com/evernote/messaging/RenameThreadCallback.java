/*
 * Receives the outcome of a thread rename started by RenameThreadClickListener and updates the
 * owning chat fragment. On success it clears the fragment's threadTopic and starts a message sync.
 * On a recoverable error it shows a toast, stores the typed name in threadTopic and reopens dialog
 * 3838 so the user can retry. Dialog 3839 is removed both when the task starts and when it
 * finishes.
 */
package com.evernote.messaging;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.asynctask.RenameThreadAsyncTask;
import com.evernote.client.MessageSyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class RenameThreadCallback implements AsyncTaskListener {

    final RenameThreadClickListener clickListener;

    RenameThreadCallback(final RenameThreadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStarted() {
        clickListener.fragment.betterRemoveDialog(3839);
    }

    @Override
    public void onCompleted(final Exception exception, final Object result) {
        final RenameThreadAsyncTask.RenameResult rename = (RenameThreadAsyncTask.RenameResult) result;

        // no need to update view if activity has gone away
        if (!clickListener.fragment.isAttachedToActivity()) {
            return;
        }

        // A value of -1 means no retry. Only the cases that set a string here reopen the dialog,
        // so ERROR_NO_NAME shows its toast without reopening it.
        int errorMessage = -1;
        switch (rename) {
            case ERROR_NO_NAME:
                ToastUtils.showShortResource(R.string.rename_thread_error_no_name);
                break;
            case ERROR_NO_NETWORK:
                errorMessage = R.string.network_is_unreachable;
                break;
            case ERROR_INVALID_NAME:
                errorMessage = R.string.rename_thread_error_invalid_name;
                break;
            case REPLACED_INVALID_CHARS:
                // There is no break here, so after the warning about replaced characters the
                // rename is handled as a success.
                ToastUtils.showShortResource(R.string.rename_thread_error_replaced_characters);
            case SUCCESS:
                clickListener.fragment.threadTopic = null;
                MessageSyncService.startSync(clickListener.fragment.getAccount());
                break;
            default:
                errorMessage = R.string.unknown_error;
        }

        if (errorMessage != -1) {
            // Toast with error message, and restore the dialog so users can try again
            ToastUtils.showShortResource(errorMessage);
            // The text is read from the dialog's field again here, so the name the user typed is
            // kept on the fragment before dialog 3838 is shown again.
            clickListener.fragment.threadTopic = clickListener.editText.getText().toString();
            clickListener.fragment.betterShowDialog(3838);
        }
        clickListener.fragment.betterRemoveDialog(3839);
    }
}
