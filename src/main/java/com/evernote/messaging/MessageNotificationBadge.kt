package com.evernote.messaging

import android.content.Context
import android.view.View
import android.widget.TextView
import com.obnevio.websocket.db.WebSocketDb

/**
 * The note list's badge with the number of unread work chat messages; it hides while there are
 * none. observeUnreadCount counts them again (after a message sync).
 */
class MessageNotificationBadge(context: Context) : TextView(context), WebSocketDb.CountCallback {

    init {
        visibility = View.GONE
    }

    fun observeUnreadCount() {
        WebSocketDb.countUnread(this)
    }

    override fun onCount(count: Int) {
        text = if (count > 0) count.toString() else null
        visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
