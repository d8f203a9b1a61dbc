/*
 * Reacts to the privacy dialog's answer on the landing activity: both answers clear the
 * privacyDialogShown flag, and the mask view is hidden on agree and shown on refuse.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.obnevio.privacy.PrivacyDialogListener;

class LandingPrivacyListener implements PrivacyDialogListener {

    final LandingActivityV7 activity;

    LandingPrivacyListener(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        activity.privacyDialogShown = false;
        activity.privacyPolicyMask.setVisibility(View.GONE);
    }

    @Override
    public void onRefuse() {
        activity.privacyDialogShown = false;
        // Refusing leaves the mask visible until a later agree hides it.
        activity.privacyPolicyMask.setVisibility(View.VISIBLE);
    }
}
