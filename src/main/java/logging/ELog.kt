package logging

import android.util.Log
import app.log2.LogRouter

/**
 * Debug lines built only when the log router takes debug output.
 */
object ELog {
    fun d(message: () -> String) {
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, message())
        }
    }
}
