package tasklist;

import com.evernote.Evernote;
import com.evernote.task.helper.TaskRepository2;
import com.evernote.task.model.DefaultTaskItem;
import com.evernote.task.model.SpecialTaskList;
import com.evernote.task.model.TaskList;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.ui.CompletionCallback;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import contract.ListPresenter;
import contract.ListViewCallback;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Presenter of the task home grid and the list view chooser. Its items are the special lists with
 * their open-task counts, on the home grid the template item, a title row, then the user's lists
 * (inbox excluded, it is a special list) with their counts. The item list is one instance, handed to
 * the adapter once and filled in place.
 */
public class TaskCountPresenter implements ListPresenter {
    private final ListViewCallback view;
    private final TaskRepository2 repository = new TaskRepository2();
    private final List<Object> items = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public TaskCountPresenter(ListViewCallback view) {
        this.view = view;
    }

    public List<Object> getAdapter() {
        return items;
    }

    @Override
    public void loadData() {
        disposables.add(repository.getListsWithoutDefault().subscribe(new Consumer<List<TaskList>>() {
            @Override
            public void accept(List<TaskList> lists) {
                items.clear();
                for (SpecialTaskList special : SpecialTaskList.values()) {
                    items.add(special);
                }
                if (view instanceof TaskHomeFragment) {
                    items.add(new DefaultTaskItem());
                }
                items.add(Evernote.getAppContext().getString(R.string.task_my_lists));
                if (lists != null) {
                    items.addAll(lists);
                }
                view.refreshAdapter();
                refreshCounts();
            }
        }, Functions.ON_ERROR_MISSING));
    }

    /** Re-reads the counts of the special lists (today, next seven days, inbox). */
    public void refreshCounts() {
        disposables.add(repository.getTaskCounts().subscribe(new Consumer<Map<String, Integer>>() {
            @Override
            public void accept(Map<String, Integer> counts) {
                for (SpecialTaskList special : SpecialTaskList.values()) {
                    Integer count = counts.get(special.countKey);
                    special.count = count == null ? 0 : count;
                }
                view.refreshAdapter();
            }
        }, Functions.ON_ERROR_MISSING));
    }

    @Override
    public void deleteTaskList(TaskList taskList, final CompletionCallback done) {
        disposables.add(repository.upsert(taskList).subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING,
                new Action() {
                    @Override
                    public void run() {
                        done.onFinished();
                        loadData();
                    }
                }));
    }
}
