package logging

import app.log2.LogRouter

/**
 * Debug lines built only when the log router takes debug output.
 */
object ELog {
    fun d(message: () -> String) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, message())
        }
    }
}
