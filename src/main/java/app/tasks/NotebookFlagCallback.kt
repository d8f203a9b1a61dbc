/*
 * Callback for the notebook-change check that stores its result in a shared boolean holder.
 */
package app.tasks

import kotlin.jvm.internal.Ref
import tasksync.TaskMover

class NotebookFlagCallback(private val flag: Ref.BooleanRef, taskListId: String) : TaskMover.SyncCheckCallback {
    override fun onResult(isFlag: Boolean) {
        flag.element = isFlag
    }
}
