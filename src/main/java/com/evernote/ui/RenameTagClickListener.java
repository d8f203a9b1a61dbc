/*
 * Handles OK on the tag rename dialog. It reads the trimmed name, removes the dialog at once and
 * starts a new thread for the provider rename, so the main thread never waits on it. Only a true
 * result sends the done broadcast, carrying the guid, the new name and the account; a false result
 * or an exception ends in a short failure toast posted through the fragment's handler.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

/**
 * OK of the rename-tag dialog: renames the tag off the main thread, then announces
 * ACTION_TAG_RENAME_DONE (tag guid and new name), which retitles the note list of that tag.
 */
class RenameTagClickListener implements DialogInterface.OnClickListener {

    final EditText text;
    final NoteListFragment fragment;
    final TextView errorView;
    final Context context;
    final String tagGuid;

    RenameTagClickListener(EditText text, NoteListFragment fragment, TextView errorView, Context context, String tagGuid) {
        this.text = text;
        this.fragment = fragment;
        this.errorView = errorView;
        // The application context is kept because the worker thread still sends the broadcast
        // after the dialog and its screen may be gone.
        this.context = context.getApplicationContext();
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is read before the dialog is removed, and trimmed, so "  Work " is saved as
        // "Work".
        final String newName = text.getText().toString().trim();
        final Account account = fragment.getAccount();
        // Removes the dialog under the same id the cancel listener uses, so the next rename builds
        // it again; a later failure can only show as a toast.
        fragment.betterRemoveDialog(2121);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result skips the broadcast and falls through to the failure toast,
                    // the same as an exception.
                    if (account.getNoteProvider().renameTag(tagGuid, newName)) {
                        Intent done = new Intent("com.obnevio.action.ACTION_TAG_RENAME_DONE");
                        done.putExtra("guid", tagGuid);
                        done.putExtra("EXTRA_TAG_NAME", newName);
                        Global2.accountManager().putAccountInIntent(done, account);
                        context.sendBroadcast(done);
                        // Returning here is what keeps a successful rename from also showing the
                        // failure toast.
                        return;
                    }
                } catch (Exception e) {
                    NoteListFragment.LOG.error("renaming tag " + tagGuid + " failed", e);
                }
                // The toast is posted to the fragment's handler rather than shown from this worker
                // thread.
                fragment.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortResource(R.string.operation_failed);
                    }
                });
            }
        }).start();
    }
}
