/*
 * RxJava action that shows the pending dialog when the fragment says it should, then clears the
 * pending flag and notifies the fragment.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NewNoteDialogRunnable implements Action {
    final NewNoteFragment fragment;

    NewNoteDialogRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() throws Exception {
        if (this.fragment.shouldShowPendingDialog()) {
            this.fragment.betterShowDialog(3430);
            this.fragment.pendingDialog = false;
            this.fragment.onPendingDialogShown();
        }
    }
}
