/*
 * Click handler for dialog 2135 that removes that dialog through the fragment and then finishes
 * the hosting activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListRemoveDialogListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListRemoveDialogListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.betterRemoveDialog(2135);
        this.fragment.finishActivity();
    }
}
