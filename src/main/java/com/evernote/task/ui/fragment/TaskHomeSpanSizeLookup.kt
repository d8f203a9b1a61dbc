/*
 * Sizes cells in the two-span home grid: SpecialTaskList and DefaultTaskItem take one span, so two
 * share a row, while every other item takes the full row.
 */
package com.evernote.task.ui.fragment

import androidx.recyclerview.widget.GridLayoutManager

import com.evernote.task.model.DefaultTaskItem
import com.evernote.task.model.SpecialTaskList
import me.drakeet.multitype.MultiTypeAdapter

class TaskHomeSpanSizeLookup(private val adapter: MultiTypeAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (adapter.items[position]) {
            is SpecialTaskList, is DefaultTaskItem -> 1
            else -> 2
        }
    }

}
