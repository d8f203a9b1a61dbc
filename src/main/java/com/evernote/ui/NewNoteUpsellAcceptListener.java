/*
 * On click, opens the tier carousel aimed at the premium level with the search feature
 * highlighted, then records an accepted-upsell event.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import com.evernote.client.tracker.Tracker2;

import app.account.ServiceLevel;

class NewNoteUpsellAcceptListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    NewNoteUpsellAcceptListener(NewNoteFragment f) {
        fragment = f;
    }

    public void onClick(View v) {
        final Intent showTiers =
                TierCarouselActivity.createTaskIntent(fragment.getAccount(), fragment.mActivity,
                        true, ServiceLevel.PREMIUM, "ctxt_docSearch_sawFile");
        TierCarouselActivity.addHighlightedFeatureToIntent(showTiers, "SEARCH");
        fragment.mActivity.startActivity(showTiers);
        // Uses the same context label as UpsellDismissListener, so accepted and dismissed upsell
        // events share one label.
        Tracker2.trackEvent(Tracker2.getCategory(), "accepted_upsell", "ctxt_docSearch_sawFile");
    }
}
