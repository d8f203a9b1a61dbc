/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a dedicated thread. start claims the
 * atomic running flag, builds and starts an AudioRecord sized to the platform minimum buffer, then
 * launches a thread that runs run(). run reads one full buffer per pass until the flag is cleared,
 * the thread reference is dropped or interrupted, the recorder or buffer is gone, or a short read
 * happens while the recorder is no longer recording. It then calls stop, which releases the
 * recorder, clears the fields and interrupts the thread. The flag, recorder, buffer and thread
 * reference are shared by the caller's thread and the worker thread.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import app.log2.LogRouter
import java.util.concurrent.atomic.AtomicBoolean

open class RealTimeTranscribeWorker : Runnable {

    private var workerThread: Thread? = null
    private var audioRecord: AudioRecord? = null
    private var audioBuffer: ByteArray? = null
    /**
     * compareAndSet in start and stop makes each transition from idle to running, and back, happen
     * once, even when both are called repeatedly.
     */
    private var running = AtomicBoolean(false)

    open val isRunning: Boolean
        get() = running.get()

    /**
     * After interrupting, the thread reference is set to null; the loop in run treats a null
     * reference as a signal to exit.
     */
    private fun interruptWorkerThread() {
        try {
            if (workerThread != null) {
                if (workerThread!!.isAlive || Thread.currentThread().id != workerThread!!.id) {
                    workerThread!!.interrupt()
                    workerThread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A second call while running returns without touching the recorder; otherwise any previous
     * thread is interrupted once the running flag is claimed.
     */
    open fun start() {
        if (!running.compareAndSet(false, true)) {
            return
        }
        interruptWorkerThread()
        try {
            // The same minimum size becomes audioBuffer, so each read asks for exactly one minimum
            // buffer; a negative error value here makes the AudioRecord constructor throw, which
            // the catch below logs.
            val bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            this.audioRecord = audioRecord
            if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                if (LogRouter.isLoggable(Log.DEBUG, null)) {
                    LogRouter.log(Log.DEBUG, null, null, "initAudioRecord state=" + audioRecord.state)
                }
                audioBuffer = ByteArray(bufferSize)
                audioRecord.startRecording()
            } else {
                // stop clears the running flag and releases the recorder, so the thread started
                // below reaches the running check in run and returns at once.
                stop()
            }
        } catch (e: Exception) {
            // After a failure the flag stays true and the thread is still started; the loop then
            // finds no recorder or buffer, exits, and its final stop resets the flag.
            if (LogRouter.isLoggable(Log.ERROR, null)) {
                LogRouter.log(Log.ERROR, null, null, "init AudioRecord error:$e")
            }
        }

        workerThread = Thread(this, "RealTimeTranscribeThread")
        workerThread!!.start()
    }

    open fun stop() {
        // A second stop returns here, so the stop at the end of run is harmless after an external
        // stop.
        if (!running.compareAndSet(true, false)) {
            return
        }
        if (audioRecord != null) {
            try {
                this.audioRecord!!.setRecordPositionUpdateListener(null)
                this.audioRecord!!.stop()
                this.audioRecord!!.release()
            } catch (e: Exception) {
                if (LogRouter.isLoggable(Log.ERROR, null)) {
                    LogRouter.log(Log.ERROR, null, null, "stop audio transcription error:$e")
                }
            }
            // The recorder and buffer are cleared even if stop or release threw.
            this.audioRecord = null
            this.audioBuffer = null
        }
        interruptWorkerThread()
    }

    override fun run() {
        // Guards against run() being invoked directly rather than through start().
        if (workerThread == null) {
            return
        }
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "starting audio transcribe ${workerThread!!.name},${workerThread!!.id}")
        }
        // Reached when stop ran between start and the thread beginning, for example when the
        // recorder failed to initialize.
        if (!running.get()) {
            if (LogRouter.isLoggable(Log.DEBUG, null)) {
                LogRouter.log(Log.DEBUG, null, null, "audio transcribe is started")
            }
            return
        }
        while (running.get()) {
            if (workerThread == null || workerThread?.isInterrupted == true) {
                //interrupted or stop.
                break
            }
            if (audioRecord == null || audioBuffer == null) {
                //stop.
                break
            }
            try {
                val readOffs = audioRecord!!.read(audioBuffer!!, 0, audioBuffer!!.size)
                // Fewer bytes than the buffer size, including a negative error code, counts as a
                // short read; it is retried only while the recorder is initialized and recording,
                // otherwise the state is logged and the loop ends.
                if (readOffs != audioBuffer!!.size) {
                    if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED
                            && audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        // still recording, skip the short read.
                        continue
                    }
                    if (LogRouter.isLoggable(Log.ERROR, null)) {
                        LogRouter.log(Log.ERROR, null, null, "read real-time audio transcription pcm error ," +
                                "${audioRecord!!.state}, ${audioRecord!!.recordingState},size=${audioBuffer!!.size}")
                    }
                    break
                }
            } catch (e: Exception) {
                // A thrown read is logged and the loop goes on; the next pass checks the flag and
                // fields again.
                if (LogRouter.isLoggable(Log.ERROR, null)) {
                    LogRouter.log(Log.ERROR, null, null, "RealTimeTranscribeWorker real-time error :" + e.message)
                }
            }
        }
        // When the loop ended on its own, this releases the recorder and clears the flag.
        stop()
    }
}
