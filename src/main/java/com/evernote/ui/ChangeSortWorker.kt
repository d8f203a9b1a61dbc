/*
 * Builds a re-sorted list cursor on a worker thread under the fragment's lock, then posts
 * ChangeSortPostRunnable to install it; an exited fragment skips both.
 */
package com.evernote.ui

internal class ChangeSortWorker(internal val handler: NoteListHandler) : Runnable {
    override fun run() {
        synchronized(handler.fragment.lock) {
            val fragment = handler.fragment
            if (fragment.mbIsExited) {
                return
            }
            fragment.selectedPosition = 0
            val helper = fragment.createListAdapter(true)
            fragment.mHandler.post(ChangeSortPostRunnable(this, helper))
        }
    }
}
