/*
 * Submits registration through the fragment's submit2 when Enter is released. Enter's ACTION_DOWN
 * and all other keys return false, so the view's default handling still receives them.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class RegistrationEnterKeyListener implements View.OnKeyListener {

    final RegistrationFragment fragment;

    RegistrationEnterKeyListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                fragment.submit2();
                return true;
            }
        }
        return false;
    }
}
