/*
 * Holds one notebook row in a RecyclerView and looks up its title TextView once, when the holder
 * is created.
 */
package com.obnevio.notebook.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R

class NotebookRecycleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.item_notebook_title)
}
