/*
 * Forwards folder list item clicks to AlbumActivity.handleItemClick with the clicked position; the
 * clicked view itself is ignored.
 */
package com.obnevio.album.ui;

import android.view.View;

class AlbumItemClickListener implements album.callback2.FolderClickListener {

    final AlbumActivity activity;

    AlbumItemClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        AlbumActivity.handleItemClick(activity, position);
    }
}
