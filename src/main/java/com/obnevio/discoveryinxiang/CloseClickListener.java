/*
 * Click handler that finishes the note aggregation activity it was created with, closing that
 * screen.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final EverHubNoteAggregationActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    CloseClickListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }
}
