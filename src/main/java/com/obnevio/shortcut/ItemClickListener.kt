/*
 * Click handler that passes its adapter, row holder, item and position unchanged to
 * ShortcutListAdapter.toggleItem whenever the row is clicked.
 */
package com.obnevio.shortcut

import android.view.View
import shortcut.ShortcutItem

internal class ItemClickListener (
    private val adapter: ShortcutListAdapter,
    private val holder: ShortcutViewHolder,
    private val item: ShortcutItem,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        ShortcutListAdapter.toggleItem(adapter, item, holder, position)
    }
}
