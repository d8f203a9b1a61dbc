package app.task.ui;

import android.view.View;

import com.evernote.task.model.TaskList;

/**
 * Long-click on a task list row; opens its popup menu and returns true.
 */
public final class TaskListLongClickListener implements View.OnLongClickListener {
    public final TaskListAdapter adapter;
    public final TaskList taskList;
    public final TaskListAdapter.TaskListViewHolder holder;

    public TaskListLongClickListener(TaskListAdapter adapter, TaskList taskList, TaskListAdapter.TaskListViewHolder holder) {
        this.adapter = adapter;
        this.taskList = taskList;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        TaskListAdapter.onTaskListLongClick(this.adapter, this.taskList, this.holder, view);
        // true means the long press is reported as consumed.
        return true;
    }
}
