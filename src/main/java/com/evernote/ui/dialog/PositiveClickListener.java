/*
 * Sends clicks on the dialog's positive button to the activity's requestClose method, which closes
 * the quick-note dialog.
 */
package com.evernote.ui.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

    final QuickNoteDialogActivity activity;

    PositiveClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestClose();
    }
}
