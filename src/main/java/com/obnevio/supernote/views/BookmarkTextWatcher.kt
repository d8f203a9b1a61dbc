/*
 * Recolors the dialog's insert button as the text changes: it uses defaultColor when any text is
 * present and the given color otherwise.
 */
package com.obnevio.supernote.views

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class BookmarkTextWatcher(
        private val dialog: BookmarkInsertDialog,
        private val color: Int
) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        dialog.insertView.setTextColor(if (editable?.isNotEmpty() == true) dialog.defaultColor else color)
    }
}
