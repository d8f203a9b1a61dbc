/*
 * Handles the dismiss button of the multi-tier screen: it logs the click and then asks the owning
 * fragment to finish its activity.
 */
package com.evernote.ui.tiers;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    DismissClickListener(MultiTierDisplayFragment multiTierDisplayFragment) {
        fragment = multiTierDisplayFragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("setOnClickListeners/mDismissButtonTextView - dismiss button clicked", null);
        fragment.finishActivity();
    }
}
