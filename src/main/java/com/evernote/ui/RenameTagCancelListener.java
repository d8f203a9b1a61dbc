package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The rename-tag dialog was cancelled: the keyboard of its name field goes and the dialog is
 * removed, so the next rename builds it again.
 */
class RenameTagCancelListener implements DialogInterface.OnCancelListener {

    final EditText text;
    final NoteListFragment fragment;

    RenameTagCancelListener(EditText text, NoteListFragment fragment) {
        this.text = text;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        InputMethodManager keyboard = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
        fragment.betterRemoveDialog(2121);
    }
}
