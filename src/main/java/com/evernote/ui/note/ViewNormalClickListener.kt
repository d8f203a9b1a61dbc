/*
 * Forwards a click on a normal avatar holder to the adapter's listener with the holder's current
 * adapter position; nothing happens when no listener is set.
 */
package com.evernote.ui.note

import android.view.View

internal class ViewNormalClickListener(
    private val adapter: RtePortraitAdapter,
    private val holder: RtePortraitAdapter.ViewNormalHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onItemClick(holder.adapterPosition)
    }
}
