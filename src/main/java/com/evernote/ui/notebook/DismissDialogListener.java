/*
 * Dismiss listener that tells the fragment to remove its dialog with id 83 whenever the dialog it
 * is attached to closes.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnDismissListener {
    final NotebookFragment fragment;

    DismissDialogListener(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.removeDialog(83);
    }
}
