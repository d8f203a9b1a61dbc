/*
 * Receives the outcome of a selection request started by ItemClickAction. When select is true, it
 * redraws that holder's check icon from the file's current checked flag. It never changes the flag
 * itself, so the icon shows whatever isChecked returns at that moment. A false result leaves the
 * icon untouched.
 */
package com.obnevio.album.adapter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.oldEverTask.R;

import album.callback2.ResultCallback;

class  SelectResultCallback implements ResultCallback {
    final ItemClickAction itemClickAction;

    SelectResultCallback(ItemClickAction itemClickAction) {
        this.itemClickAction = itemClickAction;
    }

    @Override
    public void onResult(boolean select) {
        if (select) {
            ItemClickAction alias = itemClickAction;
            AlbumFileAdapter adapter = alias.adapter;
            AlbumFile file = alias.file;
            AlbumFileAdapter.ItemViewHolder holder =
                    (AlbumFileAdapter.ItemViewHolder)alias.holder;
            int checkedDrawable = AlbumFileAdapter.DEFAULT;
                checkedDrawable = file.isChecked() ?
                    R.drawable.vd_album_select :
                    R.drawable.vd_album_unselect;
            holder.checkBox.setImageResource(checkedDrawable);
        }
    }
}
