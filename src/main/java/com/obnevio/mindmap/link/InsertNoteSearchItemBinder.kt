/*
 * Binds each TaskEntry search result to a row that shows the entry's value and reports taps to the
 * onItemClick function given at construction. ItemHolder is an inner class so its click listener
 * can reach that function.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.TaskEntry
import com.obnevio.oldEverTask.R
import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchItemBinder(
        val onItemClick: (TaskEntry) -> Unit
) : ItemViewBinder<TaskEntry, InsertNoteSearchItemBinder.ItemHolder>() {

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TaskEntry) {
            val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
            tvContent.text = item.value
            itemView.setOnClickListener { onItemClick(item) }
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, item: TaskEntry) = holder.bind(item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // Inflates from the parent's context rather than the supplied inflater, with attachToRoot
        // false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_insert_note_search, parent, false)
        return ItemHolder(view)
    }
}
