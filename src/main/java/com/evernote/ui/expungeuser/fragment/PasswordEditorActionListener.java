/*
 * Submits reauthentication through the fragment's presenter when the password field's keyboard
 * Done action fires.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.expunge.VerifyPasswordPresenter;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	PasswordEditorActionListener(VerifyPasswordFragment passwordFragment) {
		this.passwordFragment = passwordFragment;
	}

	private final VerifyPasswordFragment passwordFragment;
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Returning false even after submitting lets the system still apply its default handling
		// of the action.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			((VerifyPasswordPresenter) passwordFragment.presenter).submitReauthentication();
		}
		return false;
	}
	
}
