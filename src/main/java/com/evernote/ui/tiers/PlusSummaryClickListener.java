/*
 * Handles a click on the Plus tier summary item itself: it logs the click and asks the fragment to
 * show the detailed features for ServiceLevel.PLUS.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.account.ServiceLevel;

class PlusSummaryClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PlusSummaryClickListener(MultiTierDisplayFragment multiTierDisplayFragment) {
        fragment = multiTierDisplayFragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPlusTierSummaryListItem - onClick called", null);
        fragment.showDetailedFeatures(ServiceLevel.PLUS);
    }
}
