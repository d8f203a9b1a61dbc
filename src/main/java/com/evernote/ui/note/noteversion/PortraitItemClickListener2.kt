/*
 * Sends a portrait item click to the adapter's listener with the position captured at
 * construction; if the listener is null the click is only logged.
 */
package com.evernote.ui.note.noteversion

import android.view.View
import app.log2.LogRouter

internal class PortraitItemClickListener2(
    private val adapter: ItemHistoryPortraitAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "####### ~~~~setOnClickListener")
        }
        adapter.listener?.onItemClick(position)
    }
}
