/*
 * Submits the SSO login by calling the fragment's submit3 on each click, with no double-click
 * check.
 */
package com.evernote.ui.landing;

import android.view.View;

class SsoLoginClickListener implements View.OnClickListener {

    final SSOLoginFragment fragment;

    SsoLoginClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submit3();
    }
}
