/*
 * Swaps the previous attachment for the new one and, only if replaceAttachment2 succeeds, records
 * both sizes and notifies the fragment; previous is non-null because it is posted only then.
 */
package com.evernote.ui

import com.evernote.note.composer.Attachment

internal class AttachmentInsertRunnable(private val runner: AttachmentAddRunnable, private val attachment: Attachment) : Runnable {
    override fun run() {
        if (runner.fragment.composer.replaceAttachment2(runner.previous, attachment)) {
            runner.fragment.addResourceSize(attachment.mime, attachment.length)
            runner.fragment.replaceResourceMeta(runner.previous!!.mime, runner.updatedLength)
            runner.fragment.onAttachmentAdded()
        }
    }
}
