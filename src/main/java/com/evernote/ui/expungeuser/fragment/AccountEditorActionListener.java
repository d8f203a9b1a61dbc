/*
 * Decides whether an editor action on the account field counts as handled: true for a key-down
 * Enter or Done event, and for a Done action that arrives with no key event.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AccountEditorActionListener implements TextView.OnEditorActionListener {
	private final VerifyAccountFragment accountFragment;

	AccountEditorActionListener(VerifyAccountFragment accountFragment) {
		this.accountFragment = accountFragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	  boolean handled = false;
		// A Done action may arrive with a null event, hence the second branch; key-up events and
		// every other action yield false.
		if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) 
		    || ((event == null && actionId == EditorInfo.IME_ACTION_DONE))) {
			handled = true;
		}
		return handled;
	}
	
}
