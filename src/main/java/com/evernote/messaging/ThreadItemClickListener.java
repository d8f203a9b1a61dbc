/*
 * Replays a remove-button tap as an item click on the parent ListView, at the merge-adapter
 * position it was built with and with id 0, so the list's item click listener receives it.
 */
package com.evernote.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

class ThreadItemClickListener implements View.OnClickListener {
	final
	ViewGroup parent;
	final
	int position;

	ThreadItemClickListener(final ThreadInfoAdapter adapter, final ViewGroup parent, final int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// forward the click to the list view's item click handler
		((ListView) parent).performItemClick(view, position, 0);
	}
}
