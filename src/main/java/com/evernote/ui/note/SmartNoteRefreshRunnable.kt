/*
 * Runs on the fragment's handler once the server version differs. Same content refreshes only the
 * metadata and ends the update unless refresh is set. Different content reloads the note.
 */
package com.evernote.ui.note

internal class SmartNoteRefreshRunnable(private val parent: SmartNoteUpdateRunnable, private val sameContent: Boolean) : Runnable {

    override fun run() {
        if (sameContent) {
            parent.fragment.refreshNoteMetadata()
            if (!parent.refresh) {
                parent.fragment.onSmartUpdateFinished()
            }
        } else {
            parent.fragment.reloadNote()
        }
    }
}
