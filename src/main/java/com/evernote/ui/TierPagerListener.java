/*
 * Moves the tier pager to the page for the tier chosen in the pricing tier view.
 */
package com.evernote.ui;

import com.evernote.ui.widget.NewPricingTierView;

import app.account.ServiceLevel;

class TierPagerListener implements NewPricingTierView.PricingTierListener {

    final NewTierCarouselActivity activity;

    TierPagerListener(NewTierCarouselActivity a) {
        activity = a;
    }

    @Override
    public void onPremiumSelected() {
        // Level values count from 1 and pages from 0, so a level with value n opens page n - 1.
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

    @Override
    public void onProSelected() {
        // Pro always opens the last page, whatever its level value; the pager needs an adapter, or
        // this throws.
        int lastPagePos = this.activity.viewPager.getAdapter().getCount() - 1;
        this.activity.viewPager.setCurrentItem(lastPagePos);
    }
}
