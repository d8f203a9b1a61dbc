/*
 * Shows a notebook group's unread count with its badge when the count is positive, and hides both
 * views otherwise.
 */
package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

class NotebookGroupUnreadCountConsumer<T>(private val holder: NotebookGroupViewHolder) : Consumer<Any> {
    override fun accept(it: Any) {
        // Any Number is accepted and cut down to an Int. For example, 3 shows "3" with the badge,
        // while 0 or a negative count hides both views.
        val unreadCount = (it as Number).toInt()
        if (unreadCount > 0) {
            holder.unreadCountView.text = unreadCount.toString()
            holder.badgeView.visibility = View.VISIBLE
            holder.unreadCountView.visibility = View.VISIBLE
        } else {
            holder.badgeView.visibility = View.GONE
            holder.unreadCountView.visibility = View.GONE
        }
    }
}
