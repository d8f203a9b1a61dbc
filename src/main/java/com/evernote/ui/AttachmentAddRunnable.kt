/*
 * Builds a new attachment from an existing one, either as a numbered copy or as a replacement for
 * a previous attachment. Without a previous attachment, it picks a free numbered name, creates the
 * attachment through createAttachmentRx and lets AttachmentAddedListener record its size. With a
 * previous attachment, it posts AttachmentInsertRunnable to the fragment's handler to swap it in.
 * An IOException while building is logged and shown as a generic error toast.
 */
package com.evernote.ui

import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import java.io.IOException

class AttachmentAddRunnable(val fragment: NewNoteFragment<*>, private val attachment: Attachment, val previous: Attachment?, private val draftResource: DraftResource?, private val uri: Uri?, private val size: Long, val updatedLength: Long) : Runnable {
    override fun run() {
        var fileName = attachment.fileName
        if (previous == null) {
            val ext = StringUtils.fileExtension(fileName)
            val suffix = if (ext == null) "" else ".$ext"
            // If fileExtension gives "jpg" for "photo.jpg", suffix is ".jpg" and base is "photo";
            // with no extension the whole name is the base.
            val base = fileName.substring(0, fileName.length - suffix.length)

            var i = 1
            // The body runs before the check, so numbering starts at 1 even when the plain name is
            // unused: "photo 1.jpg", then "photo 2.jpg" while the composer still finds the
            // candidate.
            do {
                fileName = base + " " + i + suffix
                i++
            } while (fragment.composer.findAttachmentByHash(fileName) != null)
        }

        try {
            // A null draftResource means the content comes from uri; both forms keep the original
            // MIME type and size.
            val newAttachment = if (draftResource == null)
                Attachment(
                        fragment.context,
                        uri,
                        0,
                        fileName,
                        attachment.mime,
                        size,
                        null,
                        null)
            else
                Attachment(
                        fragment.context,
                        draftResource,
                        0,
                        fileName,
                        attachment.mime,
                        size,
                        null
                )

            if (previous == null) {
                fragment.createAttachmentRx(newAttachment)
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .andThen(io.reactivex.Completable.create(AttachmentAddedListener(this, newAttachment)))
                        .subscribe()
            } else {
                fragment.mHandler.post(AttachmentInsertRunnable(this, newAttachment))
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.error("Failed to create attachment", e)
            ToastUtils.showResourceAtGravity(
                R.string.unknown_error,
                Toast.LENGTH_LONG, Gravity.NO_GRAVITY
            )
        }

    }

}
