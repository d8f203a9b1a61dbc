package app.inject

import io.reactivex.functions.Action
import java.io.File

/** Task for cleaning up old logs on a background thread. */
internal class LogCleanupTask(
    private val manager: LogManager
) : Action {

    override fun run() {
        // Removes the ".logs" directory, which is separate from the "logs" directory that holds
        // the current files.
        File(manager.context.filesDir, ".logs").deleteRecursively()
    }
}
