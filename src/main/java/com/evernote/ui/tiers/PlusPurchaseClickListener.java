/*
 * Handles the purchase button on the Plus tier summary: it logs the click and calls the fragment's
 * showPeriodicityDialog for ServiceLevel.PLUS with true as the second argument.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.account.ServiceLevel;

class PlusPurchaseClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PlusPurchaseClickListener(MultiTierDisplayFragment multiTierDisplayFragment) {
        fragment = multiTierDisplayFragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPlusTierSummaryListItem - purchase button clicked", null);
        fragment.showPeriodicityDialog(ServiceLevel.PLUS, true);
    }
}
