/*
 * Builds one log line: the formatted time, a one-letter priority, then "/tag: {thread} - body".
 * For example, INFO with tag Net on thread main and message ok gives the time, then "I/Net: {main}
 * - ok".
 */
package com.evernote.android.arch.log

import android.util.Log.ASSERT
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import androidx.annotation.CheckResult
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogFormatter {

    /**
     * This Date and dateFormat are shared across all calls without locking. The Date is reset to
     * each time before formatting.
     */
    private val date: Date by lazy(LazyThreadSafetyMode.NONE) { Date() }

    /**
     * Formats one log line. An unknown priority throws an [IllegalArgumentException].
     */
    @CheckResult
    fun format(
            priority: Int,
            tag: String?,
            throwable: Throwable?,
            message: String?,
            time: Long,
            threadName: String
    ): String = threadName.let { 
        (message?.let {
            // The body is the message alone, or the message followed by the stack trace on the
            // next line when there is a throwable. With no message it is the stack trace alone,
            // and with neither it is "empty".
            if (throwable == null) {
                it
            } else {
                "$it\n${throwable.stackTraceToString()}"
            }
        } ?: throwable?.stackTraceToString() ?: "empty")
                .also { date.time = time }
                .let {
                    "${dateFormat.format(date)} " +
                            "${when (priority) {
                                VERBOSE -> "V"
                                DEBUG -> "D"
                                INFO -> "I"
                                WARN -> "W"
                                ERROR -> "E"
                                ASSERT -> "A"
                                else -> throw IllegalArgumentException("Unknown priority $priority")
                            }}/$tag: {$threadName} - $it"
                }
    }

    /**
     * Converts the stack trace to a string.
     */
    private fun Throwable.stackTraceToString() = StringWriter(256)
            .also { stringWriter ->
                PrintWriter(stringWriter, false).also { printWriter ->
                    printStackTrace(printWriter)
                    // The flush moves the PrintWriter's buffered output into the StringWriter
                    // before toString reads it.
                    printWriter.flush()
                }
            }
            .toString()

    /**
     * Locale.US keeps the timestamp layout independent of the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)


}
