/*
 * Handles keys for the tag input field. Enter adds the typed tag if it validates, and Delete on an
 * empty field removes the last tag.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Accept the text on enter.
 *
 */
class TagInputKeyListener implements View.OnKeyListener {

	final TagEditDialogFragment fragment;

	TagInputKeyListener(TagEditDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		TextView field = (TextView) v;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String tag = field.getText().toString();
				if (!TextUtils.isEmpty(tag) && fragment.validateTag(tag)) {
					fragment.addTag(tag);
					field.setText("");
					fragment.refreshTagField();
				}
				// Enter is consumed even when the tag is empty or invalid, so the text stays in
				// place for correction.
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (TextUtils.isEmpty(field.getText())) {//empty field: delete the last tag
					if (!fragment.tags.isEmpty()) {
						fragment.tags.remove(fragment.tags.size() - 1);
						fragment.refreshTagField();
						return true;

					}
				}
			}
		}
		// Other keys, key-up events and Delete in a non-empty field fall through to normal
		// editing.
		return false;
	}
}
