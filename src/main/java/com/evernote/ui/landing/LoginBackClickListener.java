/*
 * Routes a click to the login fragment's host activity's onBackPressed, with no double-click
 * check.
 */
package com.evernote.ui.landing;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {

    final LoginFragment fragment;

    LoginBackClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.onBackPressed();
    }
}
