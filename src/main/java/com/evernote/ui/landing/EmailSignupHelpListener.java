/*
 * Handles the email sign-up help choice in NotGetOTPFragment. It dismisses the fragment and
 * presses back once, or twice when the listener is not a MobileCreateFragment, then records the
 * choice.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class EmailSignupHelpListener implements View.OnClickListener {

    final NotGetOTPFragment fragment;

    EmailSignupHelpListener(NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        fragment.activity.onBackPressed();
        if (!(fragment.listener instanceof MobileCreateFragment)) {
            fragment.activity.onBackPressed();
        }
        Tracker2.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email", null);
    }
}
