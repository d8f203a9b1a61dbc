/*
 * Once the new attachment exists, passes its MIME type and length to addResourceSize, notifies the
 * fragment, then completes the emitter.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

class AttachmentAddedListener(private val runner: AttachmentAddRunnable, private val attachment: Attachment) : io.reactivex.CompletableOnSubscribe {

    override fun subscribe(emitter: io.reactivex.CompletableEmitter) {
        runner.fragment.addResourceSize(attachment.mime, attachment.length)
        runner.fragment.onAttachmentAdded()
        emitter.onComplete()
    }
}
