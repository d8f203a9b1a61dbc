/*
 * Reacts to draft save and sync events by posting an attach step to the fragment's handler; that
 * step dismisses the progress display and attaches the uri, but only while the fragment is still
 * attached to an activity.
 */
package com.evernote.ui

import android.net.Uri
import app.errors2.ErrorDetail
import com.evernote.note.composer.draft.BaseDraft

class DraftCallback(val fragment: NewNoteFragment<*>, private val useIndex: Boolean, private val uri: Uri, private val index: Int) : BaseDraft.DraftListener {
    override fun onBgSyncStarted(guid: String?) {
        // A save that reached the sync (it has its guid) attaches right away. Without a guid,
        // ActivityAttachedRunnable is posted instead.
        if (guid != null) {
            scheduleAttach()
        } else {
            fragment.mHandler.post(ActivityAttachedRunnable(this))
        }
    }

    private inner class AttachRunnable : Runnable {
        override fun run() {
            if (fragment.isAttachedToActivity()) {
                fragment.dismissProgress()
                if (useIndex) {
                    // A negative index is clamped to 0, so -3 attaches at position 0.
                    fragment.attachUriAt(uri, if (index < 0) 0 else index)
                } else {
                    fragment.attachUri(uri)
                }
            }
        }
    }

    override fun onSyncDone() {
        scheduleAttach()
    }

    override fun onComplete() {
        scheduleAttach()
    }

    /**
     * An error or a cancelled sync schedules no attach.
     */
    override fun onSyncError(errorDetail: ErrorDetail?) {}

    override fun onSyncCancelled() {}

    /**
     * Posting runs the attach on the handler's thread rather than inside the listener callback.
     */
    protected open fun scheduleAttach() {
        fragment.mHandler.post(AttachRunnable())
    }
}
