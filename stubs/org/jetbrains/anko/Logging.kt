// Stand-in for Anko's logging (anko-commons is not served): logcat under the class's own tag.
package org.jetbrains.anko

import android.util.Log

/** Logs under [loggerTag], the implementing class's simple name cut to logcat's 23 characters. */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        if (thr != null) Log.i(loggerTag, message?.toString() ?: "null", thr) else Log.i(loggerTag, message?.toString() ?: "null")
    }
}

inline fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        Log.i(loggerTag, message()?.toString() ?: "null")
    }
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        if (thr != null) Log.e(loggerTag, message?.toString() ?: "null", thr) else Log.e(loggerTag, message?.toString() ?: "null")
    }
}

inline fun AnkoLogger.error(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        Log.e(loggerTag, message()?.toString() ?: "null")
    }
}
