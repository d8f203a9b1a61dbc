package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.draft.BaseDraft

class DraftCallback(val fragment: NewNoteFragment<*>, private val useIndex: Boolean, private val uri: Uri, private val index: Int) : BaseDraft.DraftListener {
    override fun onDraftStatus(draftStatus: status.DraftStatus?) {
        // States 1 and 2 attach right away. Any other state, including a null status, posts
        // ActivityAttachedRunnable instead.
        if (draftStatus?.state == 2 || draftStatus?.state == 1) {
            scheduleAttach()
        } else {
            fragment.mHandler.post(ActivityAttachedRunnable(this))
        }
    }

    private inner class AttachRunnable : Runnable {
        override fun run() {
            // The attach is skipped if the fragment has left its activity by the time the handler
            // runs this.
            if (fragment.isAttachedToActivity()) {
                fragment.dismissProgress()
                if (useIndex) {
                    // A negative index is clamped to 0, so it becomes an insert at the start.
                    fragment.attachUriAt(uri, if (index < 0) 0 else index)
                } else {
                    fragment.attachUri(uri)
                }
            }
        }
    }

    override fun onFinished() {
        scheduleAttach()
    }

    override fun onComplete() {
        scheduleAttach()
    }

    override fun onError(str: String?) {}

    override fun onCancelled() {}

    protected open fun scheduleAttach() {
        fragment.mHandler.post(AttachRunnable())
    }
}
