/*
 * Caches the header row of a topic list, a single image and the topic description text, found once
 * when the holder is created so binding code can set them directly.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

public class TopicHeaderHolder extends RecyclerView.ViewHolder {
   public ImageView singleImage;
   public TextView descView;

   public TopicHeaderHolder(@NonNull View itemView) {
      super(itemView);
      this.singleImage = itemView.findViewById(R.id.single_img);
      this.descView = itemView.findViewById(R.id.topic_desc);
   }
}
