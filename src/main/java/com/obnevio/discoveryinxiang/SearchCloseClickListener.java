/*
 * Click handler that finishes the note search activity, closing the search screen without
 * submitting the query.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

final class SearchCloseClickListener implements View.OnClickListener {

    final EverHubNoteSearchActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    SearchCloseClickListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }
}
