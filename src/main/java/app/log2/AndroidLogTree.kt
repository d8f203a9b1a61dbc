/*
 * Writes log entries to Android's Log, appending a throwable's stack trace to the message and
 * splitting text longer than the platform limit into chunks. An entry with neither a message nor a
 * throwable is dropped.
 */
package app.log2

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

class AndroidLogTree(private val defaultTag: String) : LogTree() {

    private fun stackTraceToString(t: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val logTag = tag ?: defaultTag

        var message = if (message != null) {
            if (t == null) {
                message
            } else {
                "$message\n${stackTraceToString(t)}"
            }
        } else if (t != null) {
            stackTraceToString(t)
        } else return
        val (text, len) = message.run {
            this to this.length
        }

        // ASSERT goes through Log.wtf and every other priority goes through Log.println.
        if (len <= MAX_LOG_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(logTag, text)
            } else {
                Log.println(priority, logTag, text)
            }
            return
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        var i = 0
        // Each line is emitted separately and further cut into parts of at most MAX_LOG_LENGTH
        // characters. For example, a 9000-character line without newlines becomes parts of 4000,
        // 4000 and 1000.
        while (i < len) {
            var newline = text.indexOf('\n', i)
            newline = if (newline != -1) newline else len
            do {
                val end = Math.min(newline, i + MAX_LOG_LENGTH)
                val part = text.substring(i, end)
                if (priority == Log.ASSERT) {
                    Log.wtf(logTag, part)
                } else {
                    Log.println(priority, logTag, part)
                }
                i = end
            } while (i < newline)
            // This skips the newline itself so it is not printed at the start of the next part.
            i++
        }
    }

    companion object {
        private const val MAX_LOG_LENGTH = 4000
    }
}
