/*
 * On a click, finishes the album screen with the current selection through
 * AlbumActivity.finishWithSelection, but only when at least one file is selected.
 */
package com.obnevio.album.ui;

import android.view.View;

class AlbumDoneClickListener implements View.OnClickListener {

    final AlbumActivity activity;

    AlbumDoneClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedFiles != null && activity.selectedFiles.size() > 0) {
            AlbumActivity.finishWithSelection(activity, false, 0);
        }
    }

}
