package com.obnevio.discoveryinxiang.ui

import android.view.ActionMode
import android.view.MenuItem

/**
 * The "share" item of the text-selection menu: reads the selected text from the page and hands it
 * to ArticleTextCallback, which opens the share card and closes the action mode.
 */
internal class ShareMenuItemListener(
    private val detailWebView: EverHubDetailWebView,
    private val mode: ActionMode?
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        detailWebView.evaluateJavascript(
            "javascript:window.getSelection().toString()",
            ArticleTextCallback<Unit>(detailWebView, mode)
        )
        return true
    }
}
