/*
 * Reacts to the answer in the privacy dialog by hiding or showing the activity's privacy policy
 * mask view.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.privacy.PrivacyDialogListener;

class DrawerViewToggler implements PrivacyDialogListener {
    final DrawerAbstractActivity activity;

    DrawerViewToggler(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        // The mask is hidden and also made non-clickable and non-focusable, so it no longer takes
        // touches or focus.
        activity.privacyPolicyMask.setClickable(false);
        activity.privacyPolicyMask.setFocusable(false);
        activity.privacyPolicyMask.setVisibility(View.GONE);
    }

    @Override
    public void onRefuse() {
        activity.privacyPolicyMask.setVisibility(View.VISIBLE);
    }
}
