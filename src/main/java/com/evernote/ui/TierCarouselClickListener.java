package com.evernote.ui;

import android.view.View;

/**
 * Restarts the tier animation of the landing carousel when it is tapped, unless a tier is being selected.
 */
class TierCarouselClickListener implements View.OnClickListener {
    final TierCarouselActivity activity;

    TierCarouselClickListener(TierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.landingTierCarousel != null && !activity.inSelection) {
            activity.landingTierCarousel.animateTiers(0);
        }
    }
}
