/*
 * Finishes the note and launches the share intent, only if the fragment is still attached.
 */
package com.evernote.ui

class ShareWorkChatRunnable(private val callback: ShareWorkChatCallback) : Runnable {

    override fun run() {
        if (callback.listener.fragment.isAttachedToActivity) {
            callback.listener.fragment.finishNote()
            callback.listener.fragment.startActivity(callback.intent)
        }
    }
}
