package com.evernote.ui

import android.app.Activity
import android.view.View
import com.evernote.util.SystemServices

/**
 * Hides the soft keyboard for the view's window; flag 0 means no extra hide options.
 */
class HideKeyboardRunnable(private val activity: Activity, private val view: View) : Runnable {
    override fun run() {
        SystemServices.getInputMethodManagerWrapper(activity).hideSoftInput(view.windowToken, 0)
    }
}
