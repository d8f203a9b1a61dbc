/*
 * Toolbar navigation handler that, only while the fragment is in selection mode, switches it off
 * and makes the adapter non-selectable.
 */
package com.obnevio.shortcut

import android.view.View

internal class NavigationClickListener (
    private val fragment: ShortcutListFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.selectionMode) {
            fragment.selectionMode = !fragment.selectionMode
            fragment.adapter.setSelectable(fragment.selectionMode)
        }
    }
}
