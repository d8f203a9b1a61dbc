@file:JvmName("LogShortcuts")

package logging

import app.log2.LogRouter

/**
 * Debug and error lines through the app's log router, under its default tag.
 */
fun logd(message: String) {
    LogRouter.log(3, null, null, message)
}

fun loge(t: Throwable) {
    LogRouter.log(6, null, t, t.message)
}
