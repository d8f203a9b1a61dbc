/*
 * Posted after a failed smart update with refresh set, and reloads the parent's note.
 */
package com.evernote.ui.note

internal class SmartNoteFailureRunnable(private val parent: SmartNoteUpdateRunnable) : Runnable {

    override fun run() {
        parent.fragment.reloadNote()
    }
}
