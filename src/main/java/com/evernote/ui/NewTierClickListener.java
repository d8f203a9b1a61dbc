/*
 * Click handler on the tier carousel screen that calls animateTiers(0L) on the landing pricing
 * tier view.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.widget.NewPricingTierView;

class NewTierClickListener implements View.OnClickListener {
    final NewTierCarouselActivity activity;

    NewTierClickListener(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    @Override
    public void onClick(View view) {
        NewTierCarouselActivity newTierCarouselActivity = this.activity;
        NewPricingTierView newPricingTierView = newTierCarouselActivity.landingTierCarousel;
        // Nothing happens if the carousel view is absent or a tier selection is under way.
        if (newPricingTierView != null && !newTierCarouselActivity.inSelection) {
            newPricingTierView.animateTiers(0L);
        }
    }
}
