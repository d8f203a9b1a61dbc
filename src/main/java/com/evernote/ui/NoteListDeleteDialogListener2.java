/*
 * Dialog button listener that removes the note list's dialog with id 2103 through the fragment,
 * whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
class NoteListDeleteDialogListener2 implements DialogInterface.OnClickListener {

	final NoteListFragment fragment;
	
	NoteListDeleteDialogListener2(NoteListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.betterRemoveDialog(2103);
	}
}
