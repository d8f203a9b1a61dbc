/*
 * Passes a folder row click on to the adapter's current folderClickListener, which is looked up at
 * click time; the click is skipped when no listener is set.
 */
package com.obnevio.album.adapter;

import android.view.View;

import album.callback2.FolderClickListener;

class FolderClickForwarder implements FolderClickListener {
    final AlbumFolderAdapter adapter;

    FolderClickForwarder(AlbumFolderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter.folderClickListener != null) {
            adapter.folderClickListener.onItemClick(view, position);
        }
    }
}
