/*
 * Binds SearchTitleItem headers to rows that show a title and, when the layout has one, a subtitle
 * that is hidden whenever the item has none.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R
import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchTitleBinder :
        ItemViewBinder<SearchTitleItem, InsertNoteSearchTitleBinder.ItemHolder>() {

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: SearchTitleItem) {
            val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
            tvTitle.text = item.title
            // The subtitle view is looked up as nullable so a layout without it still binds. For a
            // null or empty subtitle the view goes GONE and its old text is left in place.
            val tvSubTitle: TextView? = itemView.findViewById(R.id.tv_sub_title)
            tvSubTitle?.let { tv ->
                tv.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (tv.visibility == View.VISIBLE) {
                    tv.text = item.subtitle
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, item: SearchTitleItem) = holder.bind(item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // attachToRoot is false since RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.title_insert_note_search, parent, false)
        return ItemHolder(view)
    }
}
