package task.presenter;

import com.evernote.task.helper.TaskObserver;
import com.evernote.task.ui.fragment.TaskFragment;

import java.util.List;

/**
 * Shows how many tasks are past due (the expired-task query's answer) on the task screen's badge.
 */
class RefreshCallback extends TaskObserver {
    private final TaskListPresenter presenter;

    RefreshCallback(TaskListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(Object tasks) {
        ((TaskFragment) presenter.view).showReminder(tasks == null ? 0 : ((List<?>) tasks).size());
    }
}
