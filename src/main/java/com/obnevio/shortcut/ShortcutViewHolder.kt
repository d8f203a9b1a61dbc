/*
 * Row holder that looks up the shortcut title text and checkbox image once, when the row view is
 * created.
 */
package com.obnevio.shortcut

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R

class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.shortcut_title)
    val checkBox: ImageView = itemView.findViewById(R.id.shortcut_checkbox)
}
