package com.evernote.ui

import com.evernote.util.SystemServices

/**
 * Hides the soft keyboard for the holder's view window; flag 0 means no extra hide options.
 */
class HideKeyboardRunnable(private val host: SplitTestPreferenceHolder) : Runnable {
    override fun run() {
        SystemServices.getInputMethodManagerWrapper(host.activity).hideSoftInput(host.view.windowToken, 0)
    }
}
