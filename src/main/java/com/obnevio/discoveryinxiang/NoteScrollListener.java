package com.obnevio.discoveryinxiang;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drives paging and visibility tracking as the note list scrolls.
 */
final class NoteScrollListener extends RecyclerView.OnScrollListener {

    final EverHubNoteAggregationActivity activity;

    // Loads the next page once the last item is fully visible.
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // With 10 items, a load starts only when position 9 is fully visible. On an empty list
        // this compares against -1.
        if (activity.layoutManager.findLastCompletelyVisibleItemPosition() == activity.adapter.getItemCount() - 1) {
            activity.loadNotes();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int j) {
        super.onScrolled(recyclerView, i, j);
        activity.adapter.markDisplayCompleted();
        // The scroll delta parameters are reused to hold the first and last visible positions.
        i = activity.layoutManager.findFirstVisibleItemPosition();
        j = activity.layoutManager.findLastVisibleItemPosition();
        // A value of -1 means no item is visible, so nothing is updated. trackedFirstPosition and
        // trackedLastPosition keep the previous first and last positions, so unchanged ranges are
        // skipped.
        if (i != -1 && j != -1 && (i != activity.trackedFirstPosition || j != activity.trackedLastPosition)) {
            // When the first position moves forward, the new first item is reported. Otherwise the
            // last item is reported.
            if (activity.trackedFirstPosition < i) {
                activity.adapter.trackDisplay(i, false);
            } else {
                activity.adapter.trackDisplay(j, false);
            }
            activity.trackedFirstPosition = i;
            activity.trackedLastPosition = j;
        }
    }

    NoteScrollListener(EverHubNoteAggregationActivity activity) {
        this.activity = activity;
    }
}
