@file:JvmName("LogShortcuts")

package logging

import android.util.Log
import app.log2.LogRouter

/**
 * Debug and error lines through the app's log router, under its default tag.
 */
fun logd(message: String) {
    LogRouter.log(Log.DEBUG, null, null, message)
}

fun loge(t: Throwable) {
    LogRouter.log(Log.ERROR, null, t, t.message)
}
