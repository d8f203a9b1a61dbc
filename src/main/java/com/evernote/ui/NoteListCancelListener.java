/*
 * When the dialog is cancelled, removes the fragment's dialog with id 2135 and then finishes the
 * fragment's activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListCancelListener implements DialogInterface.OnCancelListener {

    final NoteListFragment fragment;

    NoteListCancelListener (NoteListFragment f) {
        fragment = f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.betterRemoveDialog(2135);
        fragment.finishActivity();
    }
}
