/*
 * Stops recording and hands the audio file on. An exception while stopping cancels the recording,
 * and a missing or empty file posts a runnable that finishes the note. Each of these failures runs
 * the optional callback and returns. Otherwise the file's length is added to the resource sizes
 * and AudioAttachmentRunnable is posted with the file's uri, a title and the length.
 */
package com.evernote.ui

import android.net.Uri
import com.obnevio.supernote.note.SuperNoteFragment
import java.io.File
import java.text.DateFormat
import java.util.Date

class AudioRecordStopRunnable(val fragment: NewNoteFragment<*>, val callback: Runnable?) : Runnable {
    override fun run() {
        // A test preference delays stopping by 3 seconds; an interrupt only ends the wait early.
        if (com.evernote.PreferenceRegistry.TestPrefs.CE_DELAY_STOP_RECORD.value()) {
            try {
                Thread.sleep(3000)
            } catch ( e:InterruptedException){}
        }

        var file: File? = null
        try {
            fragment.stopRecording()
            file = fragment.recorder.stopAndGetFile(fragment.context)
        } catch (e: Exception) {
            fragment.cancelRecording()
            NewNoteFragment.LOG.error("stopRecord exception", e)
            callback?.run()
            return
        }

        if (file == null || !file.exists()) {
            NewNoteFragment.LOG.error("Failed to retrieve audio amr file", null)
            fragment.mHandler.post(RecordFailedRunnable(this))
            callback?.run()
            return
        }

        fragment.audioUri = Uri.fromFile(file)
        val length = file.length()
        if (length <= 0) {
            NewNoteFragment.LOG.error("Audio file length is 0, aborting", null)
            fragment.mHandler.post(ZeroLengthAudioRunnable(this))
            callback?.run()
            return
        }
        val LOG = NewNoteFragment.LOG
        LOG.info("########## created new audio file=" + fragment.audioUri, null)

        fragment.addResourceSize(if (fragment is SuperNoteFragment) "audio/mpeg" else "audio/amr", length)

        val title = if (fragment is SuperNoteFragment) file.name else DateFormat
            .getDateTimeInstance().format(Date())
        LOG.info("Setting title to: $title", null)
        val fileUri = fragment.audioUri
        // audioUri is cleared once copied, so only the posted runnable holds the file uri.
        fragment.audioUri = null
        fragment.mHandler.post(AudioAttachmentRunnable(this, fileUri, title, length))
    }
}
