/*
 * Callbacks that act on one task list, identified by guid and title.
 */
package app.task.group

interface TaskListActions {
    fun renameTaskList(guid: String, title: String)

    fun openTaskList(guid: String, title: String)

    fun deleteTaskList(guid: String, title: String)
}
