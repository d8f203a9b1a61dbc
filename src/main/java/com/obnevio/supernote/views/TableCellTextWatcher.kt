package com.obnevio.supernote.views

import android.text.Editable
import android.text.TextWatcher

class TableCellTextWatcher(
    private val dialog: SmartTableFormatDialog
) : TextWatcher {
    override fun afterTextChanged(p0: Editable?) {

    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Every edit sends the whole current text as the column header name for the cell at the
     * dialog's column event.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        dialog.formattingBar?.commands?.setSmartTableHeaderName(
            dialog.columnEvent.pos,
            dialog.columnEvent.column,
           p0.toString()
        )

    }


}
