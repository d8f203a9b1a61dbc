/*
 * Opens the tag list on click: the toggle label is hidden, the list and its title are shown, and
 * listOpen records that the list is open.
 */
package com.evernote.ui;

import android.view.View;

/**
 * Shows the tag list.
 */
class TagEditShowInputClickListener implements View.OnClickListener {

	final TagEditDialogFragment fragment;

	TagEditShowInputClickListener(TagEditDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.toggleListView.setVisibility(View.GONE);
		fragment.tagList.setVisibility(View.VISIBLE);
		fragment.listTitleContainer.setVisibility(View.VISIBLE);
		fragment.listOpen = true;
	}
}
