/*
 * On click, empties and hides the note's upsell layout, then records a dismissed-upsell event
 * under the same label as NewNoteUpsellAcceptListener.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class UpsellDismissListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    UpsellDismissListener(NewNoteFragment f) {
        fragment = f;
    }

    public void onClick(View v) {
        fragment.upsellLayout.removeAllViews();
        fragment.upsellLayout.setVisibility(View.GONE);
        Tracker2.trackEvent(Tracker2.getCategory(), "dismissed_upsell", "ctxt_docSearch_sawFile");
    }
}
