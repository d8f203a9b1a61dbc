/*
 * Handles the purchase button on the Premium tier summary: it logs the click and calls the
 * fragment's showPeriodicityDialog for ServiceLevel.PREMIUM with true as the second argument.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.account.ServiceLevel;

class PremiumPurchaseClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PremiumPurchaseClickListener(MultiTierDisplayFragment multiTierDisplayFragment) {
        fragment = multiTierDisplayFragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPremiumTierSummaryListItem - purchase button clicked", null);
        fragment.showPeriodicityDialog(ServiceLevel.PREMIUM, true);
    }
}
