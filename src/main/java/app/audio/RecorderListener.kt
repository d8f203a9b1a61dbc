/*
 * Callbacks that receive recorder commands; all but onError also get the Activity that
 * AudioRecorder passes along.
 */
package app.audio

import android.app.Activity

interface RecorderListener {
    fun onPrepare(paramActivity: Activity, paramString: String?)

    fun onStop(paramActivity: Activity)

    fun onPlay(paramActivity: Activity, paramString: String?)

    fun onError(paramString: String?)

    fun onPause(paramActivity: Activity)

    fun onSave(paramActivity: Activity, paramString: String?)

    fun onFinish(paramActivity: Activity)
}
