package com.evernote.android.arch.log

import android.util.Log
import app.log2.LogTree
import io.reactivex.Completable
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends log entries to [file]. Once the file passes [maxSize] bytes it is moved to
 * "<name>.1" (replacing the older one) and a new file is started.
 */
class FileTree(private val file: File, private val maxSize: Long) : LogTree() {
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    private var writer: Writer? = null

    @Synchronized
    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        try {
            val out = writer ?: open()
            out.append(dateFormat.format(Date())).append(' ')
                .append(levelLetter(priority)).append('/')
                .append(tag ?: "-").append(": ")
                .append(message ?: "")
            if (t != null) {
                val trace = StringWriter()
                t.printStackTrace(PrintWriter(trace))
                out.append('\n').append(trace.toString())
            }
            out.append('\n')
            if (file.length() > maxSize) {
                rotate()
            }
        } catch (e: Exception) {
            Log.w("FileTree", "Can't write to $file", e)
        }
    }

    /** Writes what is buffered to the file. */
    fun flush(): Completable = Completable.fromAction {
        synchronized(this) {
            writer?.flush()
        }
    }

    private fun open(): Writer {
        file.parentFile?.mkdirs()
        return FileWriter(file, true).also { writer = it }
    }

    private fun rotate() {
        writer?.close()
        writer = null
        val old = File(file.path + ".1")
        old.delete()
        file.renameTo(old)
    }

    private fun levelLetter(priority: Int): Char = when (priority) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        Log.ERROR -> 'E'
        else -> 'A'
    }
}
