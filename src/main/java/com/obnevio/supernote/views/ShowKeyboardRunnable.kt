/*
 * Opens the soft keyboard on the dialog's input field, and only then calls setupListeners, so
 * listener setup follows the keyboard request.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class ShowKeyboardRunnable(private val dialog: SmartTableFormatDialog) :
    Runnable {
    override fun run() {
        val inputManager =
            dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(dialog.inputField, 0)
        dialog.setupListeners()
    }
}
