package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.View;

import app.expunge.VerifyPasswordPresenter;

/**
 * Submits reauthentication on Enter or D-pad centre and consumes both the down and up events, so
 * the key never reaches the field.
 */
class PasswordKeyListener implements View.OnKeyListener {
	PasswordKeyListener(VerifyPasswordFragment passwordFragment) {
		this.passwordFragment = passwordFragment;
	}

	private final VerifyPasswordFragment passwordFragment;
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// We are only interested in this if this is an
		// enter or center key
		if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Acting only on ACTION_DOWN keeps one key press from submitting twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ((VerifyPasswordPresenter) passwordFragment.presenter).submitReauthentication();
        }
        // We did the only action possible on it.
        return true;
	}
	
}
