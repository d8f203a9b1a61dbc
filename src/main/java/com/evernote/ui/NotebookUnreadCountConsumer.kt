/*
 * Shows a notebook's unread count with its badge when the count is positive, and hides both views
 * otherwise.
 */
package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

class NotebookUnreadCountConsumer<T>(private val holder: NotebookViewHolder) : Consumer<Any> {
    override fun accept(it: Any) {
        // Any Number is accepted and cut down to an Int. For example, 5 shows "5", while 0 hides
        // both the badge and the count.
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
