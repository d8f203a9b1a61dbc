package com.evernote.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.widget.SimpleTextWatcher;

/**
 * Once the rename-tag dialog shows, OK stays off while the name is unchanged; each edit checks the
 * new name off the main thread (NoteListDialogHelper.TagNameValidator), which shows its error and
 * turns OK on only for a valid name.
 */
class RenameTagShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;
    final EditText text;
    final NoteListFragment fragment;
    final String currentName;
    final TextView errorView;

    RenameTagShowListener(AlertDialog dialog, EditText text, NoteListFragment fragment, String currentName, TextView errorView) {
        this.dialog = dialog;
        this.text = text;
        this.fragment = fragment;
        this.currentName = currentName;
        this.errorView = errorView;
    }

    @Override
    public void onShow(DialogInterface shown) {
        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setEnabled(false);
        final NoteListDialogHelper.TagNameValidator validator =
                new NoteListDialogHelper.TagNameValidator(fragment, null, text, errorView);
        validator.button = ok;
        text.setSelection(text.length());
        text.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.equals(s.toString().trim(), currentName)) {
                    ok.setEnabled(false);
                    errorView.setVisibility(View.INVISIBLE);
                    return;
                }
                new Thread(validator).start();
            }
        });
    }
}
