/*
 * Draws RecyclerView children in reverse index order, so earlier children are drawn last and end
 * up on top; with 4 children, index 0 maps to 3.
 */
package com.evernote.ui.note

import androidx.recyclerview.widget.RecyclerView

object ReverseChildDrawingOrder : RecyclerView.ChildDrawingOrderCallback {
    override fun onGetChildDrawingOrder(childCount: Int, i: Int): Int {
        return childCount - 1 - i
    }
}
