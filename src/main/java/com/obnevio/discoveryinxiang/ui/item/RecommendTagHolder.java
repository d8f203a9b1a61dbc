/*
 * Wraps a recommended-tag row view for a RecyclerView adapter; unlike TagHolder it exposes no view
 * fields, so only itemView is reachable from outside.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

public class RecommendTagHolder extends RecyclerView.ViewHolder {
   public RecommendTagHolder(@NonNull View itemView) {
      super(itemView);
      ImageView logoView = itemView.findViewById(R.id.tag_logo);
      TextView tagView = itemView.findViewById(R.id.tag);
   }
}
