/*
 * Shows the task list popup menu on long press, passing the row's title view, which may be null,
 * and the same TaskListActions used for taps.
 */
package com.evernote.task.ui.binder

import android.view.View
import android.widget.TextView

import app.task.group.TaskListActions
import app.task.group.TaskListMenu

import com.evernote.task.model.TaskItem
import com.evernote.task.model.TaskList

internal class HomeItemLongClickListener(
    private val item: TaskItem,
    private val titleView: TextView?,
    private val itemClick: TaskListActions
) :
    View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // This cast holds because ItemHolder attaches this listener only to items that are
        // TaskList.
        val tl = item as TaskList
        TaskListMenu.showTaskListPopup(tl, titleView, itemClick)
        // true means the long press is reported as consumed.
        return true
    }
}
