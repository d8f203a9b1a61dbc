/*
 * Caches a tag row's logo image and tag text views, found once at construction so an adapter can
 * fill them on each bind without repeated lookups.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

public class TagHolder extends RecyclerView.ViewHolder {
   public ImageView logoView;
   public TextView tagView;

   public TagHolder(@NonNull View itemView) {
      super(itemView);
      this.logoView = itemView.findViewById(R.id.tag_logo);
      this.tagView = itemView.findViewById(R.id.tag);
   }
}
