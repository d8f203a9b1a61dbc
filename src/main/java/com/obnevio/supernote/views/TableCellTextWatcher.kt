/*
 * On every text change, writes the whole cell text into the smart table as the header name at the
 * dialog's stored position and column.
 */
package com.obnevio.supernote.views

import android.text.Editable
import android.text.TextWatcher

class TableCellTextWatcher(
    private val dialog: SmartTableFormatDialog
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing happens if the formatting bar or its commands are null.
        dialog.formattingBar?.commands?.setSmartTableHeaderName(
            dialog.columnEvent.pos,
            dialog.columnEvent.column,
           s.toString()
        )

    }


}
