package contract;

import com.evernote.task.model.TaskList;
import com.evernote.ui.CompletionCallback;

/**
 * Presenter of a task-list screen (the home grid and the list choosers): it loads the lists into
 * the items its screen shows, and deletes a list.
 */
public interface ListPresenter {
    /** Reloads the lists and tells the view to redraw them. */
    void loadData();

    /** Deletes the list (by guid) with its tasks; done runs once that is stored. */
    void deleteTaskList(TaskList taskList, CompletionCallback done);
}
