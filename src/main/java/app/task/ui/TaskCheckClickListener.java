/*
 * Handles a tap on a whole task row: when the adapter's listener is set, it reports onTaskClick
 * with the holder's adapter position read at click time and the task bound with this listener.
 */
package app.task.ui;

import android.view.View;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;

class TaskCheckClickListener implements View.OnClickListener {
    final TaskItemAdapter adapter;
    final Task task;

    final TaskHolder holder;

    TaskCheckClickListener(TaskItemAdapter adapter, TaskHolder holder, Task task) {
        this.adapter = adapter;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onTaskClick(this.holder.getAdapterPosition(), this.task);
        }
    }
}
