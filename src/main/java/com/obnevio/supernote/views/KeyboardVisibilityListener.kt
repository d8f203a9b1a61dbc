/*
 * Tracks whether the soft keyboard is showing for a SmartTableFormatDialog, re-checking on every
 * global layout. When the keyboard goes from shown to hidden and the dialog's container has no
 * children, the dialog is dismissed.
 */
package com.obnevio.supernote.views

import android.view.ViewTreeObserver

internal class KeyboardVisibilityListener(private val dialog: SmartTableFormatDialog) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Posting the check to the decor view defers it until the current layout pass is done.
        dialog.window?.decorView?.post {
            val rect = android.graphics.Rect()
            dialog.window?.decorView?.getWindowVisibleDisplayFrame(rect)
            // Keyboard height is the screen height minus the visible frame's bottom. For example,
            // 2400 − 1600 gives 800, which counts as shown, while 2400 − 2400 gives 0, which
            // counts as hidden.
            dialog.keyboardHeight = dialog.context.resources.displayMetrics.heightPixels - rect.bottom
            if (dialog.keyboardHeight < 0) dialog.keyboardHeight
            if (dialog.keyboardHeight > 0) {
                if (!dialog.keyboardVisible) {
                    dialog.keyboardVisible = true
                }
            } else {
                if (dialog.keyboardVisible) {
                    dialog.keyboardVisible = false
                    dialog.container?.let {
                        if (it.childCount <= 0) dialog.dismiss()
                    }
                }
            }
        }
    }
}
