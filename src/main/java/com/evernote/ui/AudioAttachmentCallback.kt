package com.evernote.ui

/**
 * Runs once a recorded audio attachment is created: runs the stop runnable's optional callback,
 * then finishes the note, only printing any finishNote exception.
 */
class AudioAttachmentCallback(private val runner: AudioAttachmentRunnable) : io.reactivex.functions.Action {

    override fun run() {
        val recordStop = runner.recordStop
        val fragment = recordStop.fragment
        val runnable = recordStop.callback
        if (runnable != null) {
            runnable.run()
        }
        try {
            fragment.finishNote()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
