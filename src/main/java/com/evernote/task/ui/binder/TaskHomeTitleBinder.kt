/*
 * Renders home-screen section headers for String items in a MultiType list. onCreateViewHolder
 * inflates the header layout, and onBindViewHolder writes the string into its title view. The
 * add-list view of every header forwards taps to the single listener given to the binder.
 */
package com.evernote.task.ui.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.oldEverTask.R

import me.drakeet.multitype.ItemViewBinder

/**
 * 首页标题
 */

class TaskHomeTitleBinder(val clickListener: View.OnClickListener) :
    ItemViewBinder<String, TaskHomeTitleBinder.ItemHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // Inflating with attachToRoot false lets RecyclerView add the view itself while still
        // using the parent's layout params.
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_task_home_title, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, title: String) {
        holder.bindTitle(title)
    }

    /**
     * Being inner, the holder reads the binder's clickListener directly.
     */
    inner class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bindTitle(title: String) {
            val tvTitle: TextView? = rootView.findViewById(R.id.tv_title)
            tvTitle.let {
                it?.text = title
            }
            // The result is not null-checked, so the layout must contain tv_add_list.
            rootView.findViewById<View>(R.id.tv_add_list).run {
                setOnClickListener(clickListener)
            }

        }
    }
}
