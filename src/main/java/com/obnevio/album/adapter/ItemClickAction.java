/*
 * Handles a click on a file's check icon by handing the file and a new SelectResultCallback to the
 * adapter's itemClickListener. The callback later redraws the icon on the holder captured here.
 * Without a listener the click does nothing.
 */
package com.obnevio.album.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.album.bean.AlbumFile;

class ItemClickAction implements View.OnClickListener {

    final AlbumFileAdapter adapter;
    final AlbumFile file;
    final RecyclerView.ViewHolder holder;

    ItemClickAction(AlbumFileAdapter adapter, AlbumFile file, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onAlbumSelected(file, new SelectResultCallback(this));
        }
    }
}
