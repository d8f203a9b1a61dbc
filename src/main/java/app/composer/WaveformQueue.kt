/*
 * Runs waveform tasks one at a time. enqueueWaveform wraps an attachment in a WaveformTask whose
 * callback sends the samples to the editor and then calls processNext. The running flag lets only
 * an enqueue into an idle queue start processing; later tasks wait for that callback, or for an
 * error, to advance the queue. All access to the queue goes through lock.
 */
package app.composer

import android.util.Log

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.evernote.util.JsonBuilder

import app.log2.LogRouter

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray

class WaveformQueue(private val noteEditor: EditorCommands) {
    private val pending: Queue<WaveformTask> = LinkedList<WaveformTask>()
    private val lock: Any = Any()
    private val running: AtomicBoolean = AtomicBoolean(false)
    private fun enqueue(task: WaveformTask) {
        synchronized(lock) { pending.add(task) }
        // compareAndSet lets one caller move the flag from idle to running and start the chain;
        // while it stays true, the new task just waits in the queue.
        if (running.compareAndSet(false, true)) processNext()
    }

    /**
     * If the queue is empty, this clears running so the next enqueue restarts processing. A task
     * that throws is logged and skipped by recursing to the one after it.
     */
    private fun processNext() {
        synchronized(lock) {
            val task: WaveformTask? = pending.poll()
            if (task != null) {
                try {
                    task.execute()
                } catch (e: Exception) {
                    LogRouter.log(Log.ERROR, null, e, null)
                    // Skip task on error.
                    processNext()
                }
                // Running stays true here until the task's callback calls processNext.
                return
            }
            running.set(false)
        }
    }

    fun enqueueWaveform(sample: Int, attachment: Attachment) {
        val callback: AttachmentInserter =
            object : AttachmentInserter {
                override fun insertAttachment(
                    cmdObj: String?,
                    attachment: Attachment?,
                    data: List<Double?>?,
                ) {
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "tmk attachment didLoadComplete")
                    }
                    // The attachment's hash and the sample list become the AUDIO_WAVE_DATA
                    // parameters.
                    val hash: String = attachment!!.hashHex
                    val executionParams =
                        JsonBuilder.create()
                    executionParams.put("hash", hash)
                    executionParams.put("data", JSONArray(data))
                    noteEditor.dispatch(
                        JavascriptCommand.CeCommand.AUDIO_WAVE_DATA,
                        executionParams,
                    )
                    // Process next task after insertion; processNext clears the flag once the
                    // queue is empty.
                    processNext()
                }
            }
        val newTask: WaveformTask = WaveformTask(attachment, callback, sample)
        enqueue(newTask)
    }

    /**
     * This drops pending tasks and marks the queue idle, so the next enqueue starts at once. A
     * task already executing still calls its callback later.
     */
    fun cancelAll() {
        synchronized(lock) {
            pending.clear()
            running.set(false)
        }
    }
}
