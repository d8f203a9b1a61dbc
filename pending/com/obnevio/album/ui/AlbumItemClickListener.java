package com.obnevio.album.ui;

import android.view.View;

/**
 * Forwards a folder click position to the album activity.
 */
class AlbumItemClickListener implements listener.FolderClickListener {

    final AlbumActivity activity;

    AlbumItemClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFolderClick(View v, int position) {
        AlbumActivity.handleItemClick(activity, position);
    }
}
