/*
 * Handles a click on the Premium tier summary item itself: it logs the click and asks the fragment
 * to show the detailed features for ServiceLevel.PREMIUM.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.account.ServiceLevel;

class PremiumSummaryClickListener implements View.OnClickListener {
    final MultiTierDisplayFragment fragment;

    PremiumSummaryClickListener(MultiTierDisplayFragment multiTierDisplayFragment) {
        fragment = multiTierDisplayFragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPremiumTierSummaryListItem - onClick called", null);
        fragment.showDetailedFeatures(ServiceLevel.PREMIUM);
    }
}
