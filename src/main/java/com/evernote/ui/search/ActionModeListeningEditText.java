package com.evernote.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search field of SearchActivity: a text field whose text selection action mode is reported
 * to a listener, which adds to it and hears it start and end.
 */
public class ActionModeListeningEditText extends AppCompatEditText {

    public ActionModeListeningEditText(Context context) {
        super(context);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionModeListener(ActionMode.Callback listener) {
        setCustomSelectionActionModeCallback(listener);
    }
}
