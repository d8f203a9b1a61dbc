/*
 * Pull-to-refresh handler. It empties the activity's lastNoteGuid before calling loadNotes, so
 * loadNotes already sees the reset value.
 */
package com.obnevio.discoveryinxiang;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final EverHubNoteAggregationActivity activity;

    @Override
    public final void onRefresh() {
        activity.lastNoteGuid = "";
        activity.loadNotes();
    }

    RefreshListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }
}
