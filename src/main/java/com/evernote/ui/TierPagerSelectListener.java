/*
 * Moves the tier pager to the page for the selected service level. Each level's value minus one
 * gives the page index, so a level whose value is 2 selects page 1.
 */
package com.evernote.ui;

import app.account.ServiceLevel;

import com.evernote.ui.widget.PricingTierView;

class TierPagerSelectListener implements PricingTierView.PricingTierListener {

    final TierCarouselActivity activity;

    TierPagerSelectListener(TierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override
    public void onBasicSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override
    public void onPlusSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }
}
