/*
 * Stateless dialog click listener shared through INSTANCE; any button click just closes the dialog
 * that raised it.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import logging.Logger2;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
	public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

	/**
	 * Private, so callers reuse INSTANCE.
	 */
	private DismissOnClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Logger2 logger = CeNoteFragment.LOG;
		dialog.dismiss();
	}
}
