/*
 * Shared stateless click listener: any button that uses INSTANCE closes its dialog and does
 * nothing else.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import logging.Logger2;

/**
 * Dismisses the current dialog.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
	public static final DismissDialogListener INSTANCE = new DismissDialogListener();

	/**
	 * Private, so INSTANCE stays the only object.
	 */
	private DismissDialogListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Logger2 logger = CeNoteFragment.LOG;
		dialog.dismiss();
	}
}
