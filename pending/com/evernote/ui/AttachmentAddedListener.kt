package com.evernote.ui

import com.evernote.note.composer.Attachment

class AttachmentAddedListener(private val runner: AttachmentAddRunnable, private val attachment: Attachment) : si.e_2 {

    /**
     * Counts the size and notifies only after creation succeeds, then completes the emitter.
     */
    override fun b(emitter: si.c) {
        runner.fragment.addResourceSize(attachment.mime, attachment.length)
        runner.fragment.notifyAttachmentsChanged()
        emitter.onComplete()
    }
}
