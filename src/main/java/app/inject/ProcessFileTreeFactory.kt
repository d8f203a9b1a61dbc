package app.inject

import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.log.FileLogTree
import java.io.File

/**
 * Factory for creating the file log tree of a specific process.
 */
internal class ProcessFileTreeFactory(
    private val process: AppProcess,
    private val logFiles: Map<AppProcess, @JvmSuppressWildcards File?>
) : FileTreeFactory {

    /**
     * Returns null when the process has no entry or its entry is null, which happens when the log
     * directory could not be created.
     */
    override fun createTree(): FileLogTree? {
        return logFiles[process]?.let { logFile ->
            // the main process gets a larger log file
            val capacity = if (process == AppProcess.MAIN) 10000000L else 3000000L
            FileLogTree(logFile, capacity)
        }
    }
}
