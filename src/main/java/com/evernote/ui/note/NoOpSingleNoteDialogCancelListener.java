/*
 * Dialog click listener that does nothing on click; the fragment passed to the constructor is not
 * stored.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpSingleNoteDialogCancelListener implements DialogInterface.OnClickListener {
	
	

	NoOpSingleNoteDialogCancelListener(SingleNoteFragment fragment) {
	}

    
    @Override
    public void onClick(DialogInterface dialog, int arg1) {}
}
