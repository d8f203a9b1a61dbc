/*
 * Maps every app process to its own text log file in a shared logs directory, or to null when that
 * directory cannot be created.
 */
package app.inject

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import java.io.File
import java.util.Locale

fun provideLogFileMap(context: Context): Map<AppProcess, @JvmSuppressWildcards File?> {
    return AppProcess.values().associate { process ->
        val logDir = File(context.filesDir, "logs")
        // the directory is only created under the lock when it is missing
        val logFile = if (logDir.exists() || synchronized(ProcessLogs) { logDir.exists() || logDir.mkdirs() }) {
            // For example, process MAIN gets log_main.txt; Locale.US keeps the lowercasing
            // locale-independent.
            File(logDir, "log_" + process.name.toLowerCase(Locale.US) + ".txt")
        } else {
            null
        }
        process to logFile
    }
}
