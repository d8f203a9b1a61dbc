/*
 * Turns a finished recording into a note attachment after AudioRecordStopRunnable posts it through
 * the fragment's handler. It releases the recorder and builds the attachment. Within the account's
 * size limit it creates the attachment through createAttachmentRx, so that AudioAttachmentCallback
 * runs the stop callback and finishes the note; over the limit it runs those two steps directly.
 * After that, even when an IOException was caught, it records a promo timestamp and handles a
 * pending attachment open.
 */
package com.evernote.ui

import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import com.evernote.help.PromoPrefs
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.FileUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import java.io.IOException

class AudioAttachmentRunnable(val recordStop: AudioRecordStopRunnable, private val uri: Uri?, private val name: String, private val length: Long) : Runnable {
    override fun run() {
        val fragment = recordStop.fragment
        fragment.recorder.onDestroy()
        var attachment: Attachment
        try {
            // Matches the type AudioRecordStopRunnable passed to addResourceSize: audio/mpeg for
            // SuperNoteFragment, audio/amr otherwise.
            val mimeType = if (fragment is SuperNoteFragment) "audio/mpeg" else "audio/amr"
            attachment = Attachment(
                fragment.context,
                uri,
                2,
                name,
                mimeType,
                length,
                null, null
            )
            // Only SuperNoteFragment copies the recorder's marks onto the attachment.
            if (fragment is SuperNoteFragment) {
                val marks = fragment.recorder.marks
                attachment.setMarks(marks)
            }
            val info = fragment.account.info()
            if (!FileUtils.exceedsSizeLimit(info, fragment.maxSize(), true)) {
                (fragment.composer as? RichTextComposerCe)?.bridgeHolder?.insertPlaceBlock()
                fragment.createAttachmentRx(attachment)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AudioAttachmentCallback(this))
            } else {
                // As in AudioAttachmentCallback, a failing finishNote is only printed, not
                // rethrown.
                fragment.handleSizeLimitExceeded(uri)
                val callback = recordStop.callback
                if (callback != null) {
                    callback.run()
                }
                try {
                    fragment.finishNote()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.error("Failed to add attachment", e)
            ToastUtils.showResourceAtGravity(
                R.string.unknown_error,
                Toast.LENGTH_LONG, Gravity.NO_GRAVITY
            )
        }


        PromoPrefs.recordTimestamp(fragment.context, "fd_new_audio")
        if (fragment.pendingAttachOpen) {
            // Clearing the flag first means onAudioAdded fires once per pending open.
            fragment.pendingAttachOpen = false
            fragment.onAudioAdded()
        }
        NewNoteFragment.LOG.info("########### audio save and added", null)
    }
}
