/*
 * A dialog cancel handler that hides the soft keyboard for the edit text and then removes dialog
 * 2121 from the fragment.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.ui.helper.NetworkUtils;

class EditTextCancelListener implements DialogInterface.OnCancelListener {
    final EditText editText;
    final EvernoteFragment fragment;

    EditTextCancelListener(EditText editText, EvernoteFragment evernoteFragment) {
        this.editText = editText;
        this.fragment = evernoteFragment;
    }

    @Override
    public void onCancel(DialogInterface iface) {
        // Errors from hiding the keyboard are ignored, so the dialog is removed even if that step
        // throws.
        try {
            NetworkUtils.hideKeyboard(this.editText);
        } catch (Exception e) {
        }
        this.fragment.removeDialog(2121);
    }
}
