/*
 * Creates a task linked to a note and returns it as an Observable, unless sync work is pending.
 * hasPendingChanges runs up to three TaskMover checks in turn: task lists, then notebooks, then
 * tasks. Each check writes through its callback into one shared BooleanRef, and the chain stops
 * once a check reports true. createTask emits an empty Task when changes are pending or when the
 * repository reports a failed save, and the built task otherwise.
 */
package app.tasks

import android.content.Context
import com.evernote.Evernote
import com.evernote.task.helper.TaskRepository
import com.evernote.task.model.Task
import com.evernote.task.model.TaskNote
import com.evernote.util.StringUtils
import com.obnevio.oldEverTask.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.Observable
import tasksync.TaskMover
import io.reactivex.functions.Function
import java.util.Collections
import kotlin.jvm.internal.Ref

object TaskCreator {
    @JvmStatic
    fun createTask(
        context: Context?,
        taskGuid: String,
        taskTitle: String,
        taskDeadline: Long,
        noteGuid: String?,
        noteTitle: String?
    ): Observable<Task> {
        // The empty task is the fallback result for both pending changes and a failed save.
        val emptyTask = Task.newTask().build()

        if (hasPendingChanges(context)) {
            // onAssembly applies any registered RxJava assembly hook, as Observable.just does.
            return RxJavaPlugins.onAssembly(ObservableJust(emptyTask))
        }

        // A blank guid gets a fresh UUID; the task and its note link share this id.
        val taskId = if (StringUtils.isEmpty(taskGuid)) {
            Evernote.generateUuid()
        } else {
            taskGuid
        }

        // A null or empty note title is stored as a single space.
        val note = if (StringUtils.isEmpty(noteTitle)) {
            " "
        } else {
            noteTitle
        }
        val taskNote = TaskNote.newBuilder()
            .setNoteGuid(noteGuid)
            .setNoteTitle(note)
            .setTaskId(taskId)
            .build()
        // New tasks always go to the "default" list under the inbox title. The reminder time is
        // the deadline, and the due time is -1.
        val taskToSave = Task.newTask()
            .setGuid(taskId)
            .setTitle(taskTitle)
            .setTaskListId("default")
            .setTaskListTitle(Evernote.getAppContext().getString(R.string.task_inbox))
            .setReminderTime(taskDeadline)
            .setDueTime(-1)
            .setTaskNotes(Collections.singletonList(taskNote))
            .build()
        // The flatMap runs with delayErrors false and unbounded concurrency. A true save result
        // emits the built task, and false emits the empty task.
        val result = TaskRepository().createTask(taskToSave).flatMap(
            Function { success: Boolean ->
                if (success) {
                    Observable.just(taskToSave)
                } else {
                    Observable.just(emptyTask)
                }
            },
            false,
            Int.MAX_VALUE
        )
        return result
    }

    // check if these is any pending task to be sync
    fun hasPendingChanges(context: Context?, taskListId: String = "default"): Boolean {
        // Holder shared by all three callbacks; it starts false, so a null context returns false
        // without any check.
        val hasTaskFlag = Ref.BooleanRef()
        hasTaskFlag.element = false
        if (context == null) {
            return hasTaskFlag.element
        }
        // The flag is read right after each check call returns. A later check runs only while the
        // flag is still false.
        TaskMover.getInstance().checkTaskListChanges(context, TaskListFlagCallback(hasTaskFlag, taskListId))
        if (!hasTaskFlag.element) {
            TaskMover.getInstance().checkNotebookChanges(context, NotebookFlagCallback(hasTaskFlag, taskListId))
        }
        if (!hasTaskFlag.element) {
            TaskMover.getInstance().checkTaskChanges(context, taskListId, TaskFlagCallback(hasTaskFlag, taskListId))
        }
        return hasTaskFlag.element
    }
}
