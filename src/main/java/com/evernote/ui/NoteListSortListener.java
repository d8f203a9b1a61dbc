/*
 * Passes the option picked in the view options dialog to the note list fragment, which sets it as
 * its view option.
 */
package com.evernote.ui;

import com.evernote.ui.helper.ViewOptionsDialog;

/**
 * Stores the selected option.
 */
class NoteListSortListener implements ViewOptionsDialog.OptionChangeListener {

	final NoteListFragment fragment;
	
	NoteListSortListener(NoteListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onOptionChanged(int option) {
		fragment.setViewOptions(option);
	}
}
