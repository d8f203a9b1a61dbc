/*
 * Runs on the fragment handler after a lock timeout: it leaves edit mode, then resets the edit
 * state and releases the lock.
 */
package com.evernote.ui.note

import com.evernote.ui.NewNoteFragment
import java.io.IOException

internal class LockTimeoutRunnable(private val listener: LockTimeoutListener) : Runnable {
    override fun run() {
        // An IOException while leaving edit mode is only logged; the reset and release below still
        // run afterwards.
        try {
            NewNoteFragment.LOGGER.debug("lock:handleSyvoTroTimeout(): setRichTextFromNote", null)

            // Exit the edit mode
            listener.fragment.setRichTextFromNote(null, false)
        } catch (e: IOException) {
            NewNoteFragment.LOGGER.error("lock:failed to exit edit mode", e)
        }

        listener.fragment.resetEditState()
        listener.releaseSyvoTro()
    }
}
