/*
 * Handles OK on the notebook name dialog by capturing the trimmed name, closing the dialog,
 * marking the caller busy and starting SubmitNotebookTask on a new thread.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final NotebookNameDialog dialog;
    final EditText nameField;
    final NotebookNameDialog.NotebookDialogListener listener;

    PositiveClickListener(NotebookNameDialog dialog, EditText nameField, NotebookNameDialog.NotebookDialogListener listener) {
        this.dialog = dialog;
        this.nameField = nameField;
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            final String enteredName = nameField.getText().toString().trim();
            dialog.dismiss();

            listener.onBusyChanged(true);
            final boolean isBusiness = this.dialog.isBusiness;

            // Parsed as (!isBusiness && notebook != null) ? showBusiness : false, so business
            // accounts and dialogs without a notebook pass false.
            final boolean showBusinessTab = !isBusiness && this.dialog.notebook != null ? this.dialog.notebook.showBusiness : false;

            Thread submitThread = new Thread(new SubmitNotebookTask(this, isBusiness, enteredName, showBusinessTab));
            submitThread.start();
        } catch (Exception e) {
            NotebookNameDialog.LOG.error("SetPostiveButton()::failed", e);
        }
    }
}
