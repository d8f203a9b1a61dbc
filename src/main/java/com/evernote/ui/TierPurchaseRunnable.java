/*
 * Tells the purchasing fragment at the given pager position that it is visible. The call is
 * skipped when the adapter returns null for that position.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class TierPurchaseRunnable implements Runnable {

    final NewTierCarouselActivity activity;

    final int position;

    TierPurchaseRunnable(NewTierCarouselActivity a, int p) {
        activity = a;
        position = p;
    }

    @Override
    public void run() {
        TierPurchasingFragment tpf = ((TierPurchasingFragment)activity.pagerAdapter.getFragment(position));
        if(tpf != null) {
            tpf.onFragmentVisible();
        }
    }
}
