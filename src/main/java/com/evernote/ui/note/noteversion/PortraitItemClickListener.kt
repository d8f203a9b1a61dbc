/*
 * Forwards a click on a portrait item to the adapter's listener, using the position fixed at
 * construction; when no listener is set, only the log line runs.
 */
package com.evernote.ui.note.noteversion

import android.view.View
import app.log2.LogRouter

internal class PortraitItemClickListener(
    private val adapter: ItemHistoryPortraitAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "####### !!!setOnClickListener")
        }
        adapter.listener?.onItemClick(position)
    }
}
