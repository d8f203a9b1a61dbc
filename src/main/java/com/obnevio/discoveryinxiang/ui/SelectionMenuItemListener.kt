/*
 * On any menu item click, sets panelShowPending on the detail web view and returns false, so the
 * click is not consumed and normal handling continues.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.ActionMode
import android.view.MenuItem

internal class SelectionMenuItemListener(
    private val detailWebView: EverHubDetailWebView,
    mode: ActionMode?
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        detailWebView.panelShowPending = true
        return false
    }
}
