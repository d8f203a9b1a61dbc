/*
 * Row tap handler that launches the item's intent through the adapter's context outside selection
 * mode, and hands the row to ShortcutListAdapter.toggleItem while selection mode is on.
 */
package com.obnevio.shortcut

import android.view.View
import shortcut.ShortcutItem
import java.util.Objects

internal class ItemTapListener (
    private val adapter: ShortcutListAdapter,
    private val holder: ShortcutViewHolder,
    private val item: ShortcutItem,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!adapter.selectable) {
            // Throws NullPointerException before launching anything if the adapter has no
            // fragment.
            Objects.requireNonNull(adapter.fragment)
            adapter.context.startActivity(item.intent)
        } else {
            ShortcutListAdapter.toggleItem(adapter, item, holder, position)
        }
    }
}
