/*
 * Handles a tap on a task row's state icon, which TaskItemAdapter wires only outside selection
 * mode; with a listener set, it calls onTaskCheck with the position read at click time, which may
 * differ from the position at bind time.
 */
package app.task.ui;

import android.view.View;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;

/**
 * Click on the state icon; forwards to onTaskCheck with the holder's current adapter
 * position.
 */
class TaskItemClickListener implements View.OnClickListener {
    final TaskItemAdapter adapter;
    final Task task;

    final TaskHolder holder;

    TaskItemClickListener(TaskItemAdapter adapter, TaskHolder holder, Task task) {
        this.adapter = adapter;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onTaskCheck(this.holder.getAdapterPosition(), this.task);
        }
    }
}
