/*
 * Tells the tier page at the stored pager position that it has become visible, if the pager
 * adapter has a fragment there; otherwise it does nothing.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class FragmentResumeRunnable implements Runnable {

    final TierCarouselActivity activity;
    final int position;

    FragmentResumeRunnable(TierCarouselActivity activity, int pos) {
        this.activity = activity;
        this.position = pos;
    }

    @Override
    public void run() {
        TierCarouselActivity activity = this.activity;
        int pos = this.position;
        TierPurchasingFragment fragment = (TierPurchasingFragment) activity.pagerAdapter.getFragment(pos);
        if (fragment != null) {
            fragment.onFragmentVisible();
        }
    }
}
