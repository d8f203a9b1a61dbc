/*
 * Cancel listener that marks the new-note fragment's dialog as cancelled through dialogCancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Implements OnCancelListener, so it runs only on cancel, not on every dismiss.
 */
class NewNoteDismissListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteDismissListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.dialogCancelled = true;
    }
}
