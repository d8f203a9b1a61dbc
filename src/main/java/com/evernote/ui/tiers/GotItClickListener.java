package com.evernote.ui.tiers;

import android.content.DialogInterface;

/**
 * "Got it" on the be-online-to-upgrade notice: closes the notice and leaves the tier screen as it is.
 */
class GotItClickListener implements DialogInterface.OnClickListener {

    final TierPurchasingFragment fragment;

    GotItClickListener(TierPurchasingFragment tierPurchasingFragment) {
        fragment = tierPurchasingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
