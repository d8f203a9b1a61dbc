/*
 * Forwards a tier selection from the pricing tier view to the carousel activity, which animates to
 * the matching service level; each of the three callbacks passes its own level.
 */
package com.evernote.ui;

import app.account.ServiceLevel;

import com.evernote.ui.widget.PricingTierView;

class TierSelectListener implements PricingTierView.PricingTierListener {

    final TierCarouselActivity activity;

    TierSelectListener(TierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        this.activity.animateToTier(ServiceLevel.PREMIUM);
    }

    @Override
    public void onBasicSelected() {
        this.activity.animateToTier(ServiceLevel.BASIC);
    }

    @Override
    public void onPlusSelected() {
        this.activity.animateToTier(ServiceLevel.PLUS);
    }
}
