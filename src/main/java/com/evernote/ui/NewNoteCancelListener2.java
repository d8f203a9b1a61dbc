/*
 * Marks the new-note fragment's dialog as cancelled by setting dialogCancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener2 implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener2(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Only the flag is set; the dialog itself is not touched.
        this.fragment.dialogCancelled = true;
    }
}
