/*
 * Button handler for the fragment's spotlight dialog with id 3412: it removes that dialog through
 * the fragment and sets tutorialDialogDismissed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.SpotlightDialog;

class NewNoteDialogClickListener extends SpotlightDialog.DialogCloseListener {

    final NewNoteFragment fragment;

    NewNoteDialogClickListener(NewNoteFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(3412);
        fragment.tutorialDialogDismissed = true;
    }
}
