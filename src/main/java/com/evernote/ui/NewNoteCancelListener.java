/*
 * Sets tutorialDialogDismissed on the new-note fragment when its tutorial dialog is cancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener implements DialogInterface.OnCancelListener {

    final NewNoteFragment fragment;

    NewNoteCancelListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.tutorialDialogDismissed = true;
    }
}
