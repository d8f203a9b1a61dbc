/*
 * Routes recorder commands to a listener chosen once from the mode at construction, passing the
 * activity along. Each control method makes one listener call, while handleEvent instead shows the
 * submitted-transcription dialog kept in session.
 */
package app.audio

import android.app.Activity
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeErrorDialog
import speech.AudioMode
import transcription.TranscribeSubmittedDialog
import transcription.TranscriptionDialogs

class AudioRecorder(private val activity: Activity, mode: Int) : RecorderControl {
    private var listener: RecorderListener? = null
    private var session: TranscribeSubmittedDialog? = TranscribeSubmittedDialog()

    init {
        // Only the exact AUDIO_REAL_TIME value picks the real-time error dialog; any other mode
        // gets TranscriptionDialogs.
        listener = if (mode == AudioMode.AUDIO_REAL_TIME.value) {
            RealTimeTranscribeErrorDialog(mode)
        } else {
            TranscriptionDialogs(mode)
        }
    }

    override fun startPlayback(path: String?) {
        listener?.onPlay(activity, path)
    }

    override fun stopPlayback() {
        listener?.onPause(activity)
    }

    override fun reportError(message: String?) {
        listener?.onError(message)
    }

    override fun resume() {
        listener?.onFinish(activity)
    }


    override fun seekTo(time: String) {
        listener?.onPrepare(activity, time)
    }

    override fun release() {
        listener?.onStop(activity)
    }

    /**
     * Only params[1] is read, cast to String: fewer than two arguments throws
     * IndexOutOfBoundsException, and a non-String throws ClassCastException.
     */
    override fun handleEvent(vararg params: Any?) {
        session?.show(activity, params[1] as String)
    }

    override fun saveRecording(path: String?) {
        listener?.onSave(activity, path)
    }


}
