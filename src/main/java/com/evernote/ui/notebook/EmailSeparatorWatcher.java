/*
 * Turns a typed comma or semicolon into a committed address. After each edit it finds the first
 * separator, passes the text before it to the activity's addEmail, and clears the field only when
 * that call accepts the address.
 */
package com.evernote.ui.notebook;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class EmailSeparatorWatcher implements TextWatcher {

    final NotebookShareActivity activity;

    EmailSeparatorWatcher(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int index = -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ',' || s.charAt(i) == ';') {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            TextView currentEmail = activity.bubbleField.getTextView();
            String currentString = currentEmail.getText().toString();
            if (activity.addEmail(currentString.substring(0, index))) {
                currentEmail.setText("");
            }
        }
    }
}
