/*
 * Loads every task list from the repository into one shared list and asks the view to redraw.
 * getTasks returns that same list, so a view holding it sees each reload once it refreshes. A
 * change made through the repository ends with a fresh load.
 */
package tasklist;

import com.evernote.task.helper.TaskRepository2;
import com.evernote.task.model.TaskList;
import com.evernote.ui.CompletionCallback;

import java.util.ArrayList;
import java.util.List;

import contract.ListPresenter;
import contract.ListViewCallback;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Presenter of the list chooser: all of the user's lists, the inbox first. The item list is one
 * instance, handed to the adapter once and filled in place.
 */
public class TaskListChoosePresenter implements ListPresenter {
    private final ListViewCallback view;
    private final TaskRepository2 repository = new TaskRepository2();
    private final List<Object> tasks = new ArrayList<>();

    public TaskListChoosePresenter(ListViewCallback view) {
        this.view = view;
    }

    public List<Object> getTasks() {
        return tasks;
    }

    @Override
    public void loadData() {
        repository.getAllTaskLists().subscribe(new Consumer<List<TaskList>>() {
            @Override
            public void accept(List<TaskList> lists) {
                // Clearing first means a null result leaves the list empty rather than still
                // showing the previous lists.
                tasks.clear();
                if (lists != null) {
                    tasks.addAll(lists);
                }
                view.refreshAdapter();
            }
        }, Functions.ON_ERROR_MISSING);
    }

    @Override
    public void deleteTaskList(TaskList taskList, final CompletionCallback done) {
        repository.upsert(taskList).subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING, new Action() {
            @Override
            public void run() {
                // The completion callback is called first, then the lists are loaded again and the
                // view is refreshed.
                done.onFinished();
                loadData();
            }
        });
    }
}
