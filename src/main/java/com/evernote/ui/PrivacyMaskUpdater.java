package com.evernote.ui;

import android.view.View;

import com.obnevio.privacy.PrivacyDialogListener;

/**
 * Keeps the drawer screen's privacy mask in step with the privacy dialog: it goes once the policy
 * is agreed to and stays while it is refused.
 */
class PrivacyMaskUpdater implements PrivacyDialogListener {

    final DrawerAbstractActivity activity;

    PrivacyMaskUpdater(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        activity.privacyPolicyMask.setVisibility(View.GONE);
    }

    @Override
    public void onRefuse() {
        activity.privacyPolicyMask.setVisibility(View.VISIBLE);
    }
}
