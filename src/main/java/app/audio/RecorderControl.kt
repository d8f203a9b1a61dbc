/*
 * Commands a recorder exposes to callers; AudioRecorder implements each by forwarding to a
 * RecorderListener.
 */
package app.audio

interface RecorderControl {
    fun startPlayback(paramString: String?)

    fun stopPlayback()

    fun reportError(paramString: String?)

    fun resume()

    fun seekTo(paramString: String)

    fun release()

    fun handleEvent(vararg args: Any?)

    fun saveRecording(path: String?)
}
