package logutil

import android.util.Log

/** Writes one line to logcat at the given priority; a throwable's stack trace follows the message. */
object LogUtil {
    @JvmStatic
    fun log(tag: String, message: String, priority: Int, prefix: String?, t: Throwable?) {
        val text = (prefix ?: "") + message + (t?.let { "\n" + Log.getStackTraceString(it) } ?: "")
        Log.println(priority, tag, text)
    }
}
