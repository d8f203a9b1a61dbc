/*
 * A click handler that only dismisses its NotGetOTPFragment, with no tracking or navigation.
 */
package com.evernote.ui.landing;

import android.view.View;

class NotGetOtpDismissListener implements View.OnClickListener {

    final NotGetOTPFragment fragment;

    NotGetOtpDismissListener(NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
