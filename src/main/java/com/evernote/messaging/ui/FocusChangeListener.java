/*
 * Passes focus changes of the bubble field's text box straight to
 * RecipientField.onFieldFocusChanged.
 */
package com.evernote.messaging.ui;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
    final RecipientField owner;

    FocusChangeListener(RecipientField outer) {
        this.owner = outer;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        owner.onFieldFocusChanged(view, hasFocus);
    }
}
