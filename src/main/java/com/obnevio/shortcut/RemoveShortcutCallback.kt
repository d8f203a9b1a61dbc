/*
 * Removal listener for one shortcut: each call drops that shortcut from the fragment's item and
 * selection lists and increments removedCount.
 */
package com.obnevio.shortcut

import com.evernote.util.ShortcutUtil.ShortcutListener
import kotlin.jvm.internal.Ref
import shortcut.ShortcutItem

/**
 * 移除快捷方式回调
 */
class RemoveShortcutCallback(
        private val fragment: ShortcutListFragment,
        private val shortcut: ShortcutItem,
        private val removedCount: Ref.IntRef,
        private val shortcuts: ArrayList<ShortcutItem>
) : ShortcutListener {

    override fun onShortcutsChanged() {
        fragment.items.remove(shortcut)
        fragment.selectedItems.remove(shortcut)
        removedCount.element++
        if (removedCount.element == shortcuts.size) {
            // Selection mode ends once removedCount equals the list size; for example, with 3
            // shortcuts in the list it ends on the third call.
            fragment.exitSelectionMode()
        }
    }

}
