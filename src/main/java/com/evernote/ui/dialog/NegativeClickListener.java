/*
 * Sends clicks on the dialog's negative button to the activity's handleBackPress, so cancelling
 * behaves like pressing back.
 */
package com.evernote.ui.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {

    final QuickNoteDialogActivity activity;

    NegativeClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleBackPress();
    }
}
