/*
 * Finishes the note when a stopped recording left no audio file.
 */
package com.evernote.ui

class RecordFailedRunnable(private val recordStop: AudioRecordStopRunnable) : Runnable {
    public override fun run() {
        recordStop.fragment.finishNote()
    }
}
