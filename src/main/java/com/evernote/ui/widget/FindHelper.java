/*
 * Watches an edit text for its container and, after each edit, hands the whole new text to the
 * container's updateClearVisibility; the other two callbacks do nothing.
 */
package com.evernote.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the container's clear button while its text is not empty.
 */
class FindHelper implements TextWatcher {

    final EditTextContainerView container;

    FindHelper(EditTextContainerView container) {
        this.container = container;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the change is applied, so s holds the finished text.
        container.updateClearVisibility(s);
    }
}
