/*
 * Shows a message count from the web-socket database in the fragment's message badge and shifts
 * the message icon to match. Nothing happens when the fragment has no view or the badge is absent.
 * This covers a callback that arrives after the view is gone.
 */
package com.obnevio.mine.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.oldEverTask.R
import com.obnevio.websocket.db.WebSocketDb

class MessageCountListener(private val fragment: MineFragment) : WebSocketDb.CountCallback {
    override fun onCount(count: Int) {
        if (fragment.view?.findViewById<TextView>(R.id.mine_msg_count) != null) {
            if (count > 0) {
                // Counts above 99 are capped for display. For example, 150 shows "99+" and 7 shows
                // "7".
                val tabStr = if (count > 99) "99+" else count.toString()
                fragment.requireView().findViewById<TextView>(R.id.mine_msg_count).text = tabStr
                fragment.requireView().findViewById<TextView>(R.id.mine_msg_count).visibility =
                    View.VISIBLE

                // 消息按钮平移的大小
                val translationX = fragment.resources.getDimension(R.dimen.redesign_translation_x_8dp)
                // The icon is set to a fixed offset rather than moved by it, and the other branch
                // resets it to zero, so repeated counts never stack the shift.
                fragment.requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                    .translationX = translationX
            } else {
                fragment.requireView().findViewById<TextView>(R.id.mine_msg_count).visibility =
                    View.GONE

                // 消息按钮位置还原
                fragment.requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                    .translationX = 0.0f
            }
        }
    }
}
