/*
 * Dismisses MobileResetVerifyFragment with dismissAllowingStateLoss, so the dismissal goes through
 * even after the host's state has been saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class ResetVerifyDismissListener implements View.OnClickListener {

    final MobileResetVerifyFragment fragment;

    ResetVerifyDismissListener(MobileResetVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissAllowingStateLoss();
    }
}
