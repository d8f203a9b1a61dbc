package com.evernote.ui;

import com.evernote.ui.helper.OptionsHelper;

/**
 * Stores the selected option.
 */
class NoteListSortListener implements OptionsHelper.OptionChangeListener {

	final NoteListFragment fragment;
	
	NoteListSortListener(NoteListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onOptionChanged(int option) {
		// Only records the option; nothing is re-sorted here.
		fragment.selectedOption = option;
	}
}
