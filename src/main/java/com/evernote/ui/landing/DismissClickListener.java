package com.evernote.ui.landing;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    /**
     * Kept so the click handler can reach the fragment.
     */
    final SSOLoginFragment fragment;

    DismissClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // State loss is allowed, so dismissing still goes through after the host has saved its
        // state.
        fragment.dismissAllowingStateLoss();
    }
}
