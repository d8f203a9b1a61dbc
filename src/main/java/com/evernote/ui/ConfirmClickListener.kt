/*
 * Dialog button listener that passes confirmation to the DialogStateHolder's fragment, whichever
 * button was pressed.
 */
package com.evernote.ui

import android.content.DialogInterface

internal class ConfirmClickListener(private val state: DialogStateHolder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        state.fragment.onConfirmed(true)
    }
}
