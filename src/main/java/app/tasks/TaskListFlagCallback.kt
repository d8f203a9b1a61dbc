/*
 * Callback for the task-list change check that writes its result into a shared boolean holder.
 */
package app.tasks

import kotlin.jvm.internal.Ref
import tasksync.TaskMover

class TaskListFlagCallback(private val flag: Ref.BooleanRef, taskListId: String) : TaskMover.SyncCheckCallback {
    override fun onResult(isFlag: Boolean) {
        flag.element = isFlag
    }
}
