/*
 * On any click, opens the preview for the given AlbumActivity through its static openPreview
 * method; the clicked view is ignored.
 */
package com.obnevio.album.ui;

import android.view.View;

class AlbumPreviewClickListener implements View.OnClickListener {

    final AlbumActivity activity;

    AlbumPreviewClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlbumActivity.openPreview(activity);
    }

    
}
