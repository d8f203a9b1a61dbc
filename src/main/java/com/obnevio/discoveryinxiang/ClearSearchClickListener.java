/*
 * Click handler that empties the search activity's search field and changes nothing else.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

final class ClearSearchClickListener implements View.OnClickListener {

    final EverHubNoteSearchActivity activity;

    @Override
    public final void onClick(View view) {
        activity.searchEditText.setText("");
    }

    ClearSearchClickListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }
}
