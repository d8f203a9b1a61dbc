/*
 * Starts sign-in on the login fragment when Enter or the D-pad center key is pressed.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final LoginFragment fragment;

    EnterKeyListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.signIn();
            }
            // Both the down and up events of these keys are consumed, so sign-in runs once per
            // press and the key never reaches the view's own handling.
            return true;
        }
        return false;
    }
}
