/*
 * Fills one home-screen row from a TaskItem and attaches its tap and long-press handlers. Default
 * items are drawn centered with regular text at their natural width. All other items are bold and
 * stretch to fill the row, and special lists also get a tinted icon. Taps go to
 * HomeItemClickListener with the default flag as its template switch, and only TaskList items get
 * a long-press menu.
 */
package com.evernote.task.ui.binder

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.evernote.task.model.DefaultTaskItem
import com.evernote.task.model.SpecialTaskList
import com.evernote.task.model.TaskItem
import com.evernote.task.model.TaskList
import com.obnevio.oldEverTask.R
import app.task.group.TaskListActions

class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun <T : TaskItem> bind(item: T, itemClick: TaskListActions) {
        var tvNum: TextView? = rootView.findViewById(R.id.tv_num)
        tvNum?.let {
            it.text = item.getItemCount()?.toString()
            // A null count is treated as zero, so the badge shows only for positive counts: 3
            // shows "3", while 0 or null hides it.
            it.visibility = if ((item.getItemCount() ?: 0) > 0) View.VISIBLE else View.GONE
        }
        val title: TextView? = rootView.findViewById(R.id.tv_title)
        var isSpecial = item is SpecialTaskList
        var isDefult = item is DefaultTaskItem
        title?.let { tv ->
            tv.text = item.getItemTitle()
            tv.paint.run { isFakeBoldText = !isDefult }
            val icon = ContextCompat.getDrawable(tv.context, item.getItemIcon())
            icon?.let {
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used.
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                if (isSpecial) {
                    // mutate() keeps the tint from spreading to other drawables loaded from the
                    // same resource.
                    DrawableCompat.setTintList(
                        it.mutate(),
                        ColorStateList.valueOf(tv.resources.getColor(R.color.yx_task_home_icon))
                    )
                }
            }
            tv.setCompoundDrawables(icon, null, null, null)
            tv.gravity = if (isDefult) Gravity.CENTER else Gravity.CENTER_VERTICAL
            // Width 0 with weight 1 lets non-default titles take the leftover row space; default
            // titles keep their wrap-content width and no weight.
            tv.layoutParams = (tv.layoutParams as? LinearLayoutCompat.LayoutParams)?.apply {
                width = if (isDefult) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                weight = if (isDefult) 0f else 1f
            }

        }
        rootView.setOnClickListener(
            HomeItemClickListener(
                isDefult,
                item,
                itemClick
            )
        )
        // Passing null clears a long-press listener left from an earlier binding when the holder
        // is reused for an item that is not a TaskList.
        rootView.setOnLongClickListener(
            if (item is TaskList) HomeItemLongClickListener(item, title, itemClick) else null
        )
    }
}
