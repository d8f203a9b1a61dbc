/*
 * Retry click handler that calls the aggregation activity's loadNotes again. Unlike
 * pull-to-refresh, it does not reset lastNoteGuid.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final EverHubNoteAggregationActivity activity;

    @Override
    public final void onClick(View view) {
        activity.loadNotes();
    }

    RetryClickListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }
}
