package tasks;

import com.evernote.task.model.TaskList;

/**
 * Listener for task list submission
 */
public interface TaskSyncListener<T> {
    /**
     * Receives the task list together with the callback passed with it.
     */
    void submit(TaskList list, Callback callback);

    void reset();

}
