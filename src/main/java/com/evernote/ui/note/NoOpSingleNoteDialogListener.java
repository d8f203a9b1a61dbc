/*
 * Dialog click listener with an empty click handler; its constructor ignores the fragment.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpSingleNoteDialogListener implements DialogInterface.OnClickListener {
	
	

	NoOpSingleNoteDialogListener(SingleNoteFragment fragment) {
	}
    

	@Override
	public void onClick(DialogInterface dialog, int arg1) {}
}
