/*
 * Finishes the note when a recording produced an empty audio file.
 */
package com.evernote.ui

class ZeroLengthAudioRunnable(private val recordStop: AudioRecordStopRunnable) : Runnable {
    override fun run() {
        recordStop.fragment.finishNote()
    }

}
