package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

/**
 * Tells the purchasing fragment at a pager position of the tier carousel that it is visible.
 */
class PagerSelectRunnable implements Runnable {
    final TierCarouselActivity activity;
    final int position;

    PagerSelectRunnable(TierCarouselActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        TierPurchasingFragment fragment = (TierPurchasingFragment) activity.pagerAdapter.getFragment(position);
        // The adapter may not have created the fragment at that position yet.
        if (fragment != null) {
            fragment.onFragmentVisible();
        }
    }
}
