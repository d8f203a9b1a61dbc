/*
 * Moves focus from the title field to the message field when the keyboard's Done action fires.
 */
package com.evernote.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final QuickNoteDialogActivity activity;

    EditorActionListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Done so the default editor action does not run; any other action
        // returns false and keeps the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.messageEditText.requestFocus();
            return true;
        }

        return false;
    }
}
