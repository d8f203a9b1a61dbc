/*
 * Each click on a notebook group's view toggles that group's view holder.
 */
package com.evernote.ui

import android.view.View

class NotebookGroupClickListener(adapter: NotebookPickerAdapter,
                                 notebooks: ExpandableNotebooks,
                                 position: Int,
                                 private val holder: NotebookGroupViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the holder is kept; the click does not use the adapter, the notebooks or the
        // position.
        holder.toggle()
    }
}
