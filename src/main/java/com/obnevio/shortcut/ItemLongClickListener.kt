/*
 * Long-press handler that asks the adapter's fragment to start selection mode if the adapter is
 * not yet selectable, and always consumes the event.
 */
package com.obnevio.shortcut

import android.view.View
import shortcut.ShortcutItem

internal class ItemLongClickListener (
    private val adapter: ShortcutListAdapter,
    holder: ShortcutViewHolder,
    item: ShortcutItem,
    position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        if (!adapter.selectable) {
            adapter.fragment.startSelectionMode()
        }
        return true
    }
}
