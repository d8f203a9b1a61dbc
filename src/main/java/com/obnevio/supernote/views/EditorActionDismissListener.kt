/*
 * Editor action listener that closes the given SmartTableFormatDialog on an Enter key event or the
 * IME Done action, and consumes it. Any other action returns false, so default handling continues.
 */
package com.obnevio.supernote.views

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class EditorActionDismissListener(private val dialog: SmartTableFormatDialog) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.dismiss()
            return true
        }
        return false
    }
}
