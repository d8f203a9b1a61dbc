/*
 * Dialog button listener that retries the fragment's action with every value stored in the
 * DialogStateHolder, whichever button was pressed.
 */
package com.evernote.ui

import android.content.DialogInterface

internal class ReloadClickListener(private val state: DialogStateHolder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        state.fragment.retryAction(state.source, state.target, state.selection, state.label, state.copy, state.linked, state.business, state.finishAfter)
    }
}
