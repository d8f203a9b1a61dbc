package task.presenter;

import com.evernote.task.helper.TaskObserver;
import com.evernote.task.ui.fragment.TaskFragment;

import tasksync.TaskMover;

/**
 * Moves the presenter's selected task to the chosen list once the sync check lets the change go
 * ahead, then reloads the list shown; a blocked move leaves the task where it is.
 */
class MoveTaskCallback implements TaskMover.SyncCheckCallback {
    private final TaskListPresenter presenter;
    private final String taskListGuid;
    private final String taskListTitle;

    MoveTaskCallback(TaskListPresenter presenter, String taskListGuid, String taskListTitle) {
        this.presenter = presenter;
        this.taskListGuid = taskListGuid;
        this.taskListTitle = taskListTitle;
    }

    @Override
    public void onResult(boolean cancelled) {
        if (cancelled || presenter.selectedTask == null) {
            ((TaskFragment) presenter.view).refreshList();
            return;
        }
        presenter.selectedTask.taskListId = taskListGuid;
        presenter.selectedTask.taskListTitle = taskListTitle;
        presenter.taskRepository.updateTaskAndNotes(presenter.selectedTask).subscribe(new TaskObserver() {
            @Override
            public void onComplete() {
                presenter.reloadTasks();
            }
        });
    }
}
