/*
 * Background thread that reads the account's note count. If the fragment is still attached, it
 * then switches to the UI thread and shows the expunge confirmation dialog with that count, the
 * note list and the expunge flag.
 */
package com.evernote.ui;

import com.evernote.client.Account;

import java.util.List;

class ExpungeNotesThread extends Thread {

    final Account account;
    final EvernoteFragment fragment;
    final List list;
    final boolean expunge;

    ExpungeNotesThread(Account account, EvernoteFragment fragment, List list, boolean expunge) {
        this.account = account;
        this.fragment = fragment;
        this.list = list;
        this.expunge = expunge;
    }

    @Override
    public void run() {
        final int count = this.account.getNotesHelper().getNoteCount(false);
        // The count query runs off the UI thread, and a fragment that detached during the query
        // gets no dialog.
        if (!this.fragment.isAttachedToActivity()) {
            return;
        }
        this.fragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoteListDialogHelper.ExpungeNoteDialogFragment.newInstance(
                        count,
                        true,
                        list,
                        expunge
                ).show(ExpungeNotesThread.this.fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
            }
        });
    }
}
