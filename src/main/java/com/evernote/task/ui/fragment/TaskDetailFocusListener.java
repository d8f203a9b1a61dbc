/*
 * Passes the input field's current text to the fragment's onInputFocused when the field gains
 * focus; losing focus, a null field or null text does nothing.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class TaskDetailFocusListener implements View.OnFocusChangeListener {

    private final TaskDetailFragment fragment;

    TaskDetailFocusListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && fragment.inputEditText != null && fragment.inputEditText.getText() != null) {
            fragment.onInputFocused(fragment.inputEditText.getText().toString());
        }
    }
}
