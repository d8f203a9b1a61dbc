/*
 * Handles a long press on a task row: with no listener it returns false so the press is not
 * consumed; otherwise it reports onTaskLongClick with the holder's current adapter position and
 * the bound task, and consumes the press.
 */
package app.task.ui;

import android.view.View;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;

class TaskItemLongClickListener implements View.OnLongClickListener {
    final TaskItemAdapter adapter;
    final Task task;

    final TaskHolder holder;

    TaskItemLongClickListener(TaskItemAdapter adapter, TaskHolder holder, Task task) {
        this.adapter = adapter;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.adapter.listener == null) {
            return false;
        }
        this.adapter.listener.onTaskLongClick(this.holder.getAdapterPosition(), this.task);
        return true;
    }

}
