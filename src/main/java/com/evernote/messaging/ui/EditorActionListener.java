/*
 * Commits the field's input when the keyboard sends Next or Done, and consumes that action; any
 * other editor action returns false, so the default handling still runs.
 */
package com.evernote.messaging.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final RecipientField owner;

    EditorActionListener(RecipientField outer) {
        this.owner = outer;
    }

    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        owner.commitInput();
        return true;
    }
}
