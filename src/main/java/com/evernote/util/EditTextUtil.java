package com.evernote.util;

import android.widget.EditText;

/** Edit-field helpers. */
public final class EditTextUtil {

    private EditTextUtil() {
    }

    /** Sets the text and puts the cursor after its last character; a null text empties the field. */
    public static void setTextAndSetSelectionToEnd(EditText editText, CharSequence text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /** The field's text, trimmed; empty for an empty field. */
    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
