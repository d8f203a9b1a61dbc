/*
 * Submits sign-in from the keyboard. It calls the fragment's signIn2 on a key-down Enter or Done,
 * or on an IME Done that arrives with no key event.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class BobEditorActionListener implements TextView.OnEditorActionListener {

    final BobLandingFragment fragment;

    BobEditorActionListener(BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        // IME actions may arrive with a null event, so that branch accepts only IME_ACTION_DONE.
        // Key-up events and other actions return false, leaving them to default handling.
        if (((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)))
                || ((event == null) && (actionId == EditorInfo.IME_ACTION_DONE))) {
            // the user pressed enter
            fragment.signIn2();
            return true;
        }
        return false;
    }
}
