/*
 * Maps each tier chosen in the pricing tier view to NewTierCarouselActivity.animateToTier with the
 * matching service level: premium, basic, plus or pro.
 */
package com.evernote.ui;

import com.evernote.ui.widget.NewPricingTierView;

import app.account.ServiceLevel;

class TierCarouselListener implements NewPricingTierView.PricingTierListener {

    final NewTierCarouselActivity activity;

    TierCarouselListener (NewTierCarouselActivity a) {
        activity = a;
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

    @Override
    public void onProSelected() {
        this.activity.animateToTier(ServiceLevel.PRO);
    }
}
