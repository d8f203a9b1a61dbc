/*
 * Runs on a worker thread for view option changes; under the fragment lock it posts
 * ViewOptionsNotifyRunnable unless the fragment has exited.
 */
package com.evernote.ui

internal class ChangeViewOptionsWorker(internal val handler: NoteListHandler) : Runnable {
    override fun run() {
        synchronized(handler.fragment.lock) {
            val fragment = handler.fragment
            if (fragment.mbIsExited) {
                return
            }
            fragment.mHandler.post(ViewOptionsNotifyRunnable(this))
        }
    }
}
