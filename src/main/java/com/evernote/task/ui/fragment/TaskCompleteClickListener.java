/*
 * Handles the complete control on the task detail page: it records the click, then sets the task
 * state to 1 or 0 depending on whether the task is finished.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import tasksync.TaskMover;

class TaskCompleteClickListener implements View.OnClickListener {
    final TaskDetailFragment fragment;

    TaskCompleteClickListener(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.tracker.trackCompleteClick();
        // A finished task whose state is still 0 needs a sync check first, and its state becomes 1
        // only when the check reports false. Otherwise the state is set directly: finished with
        // state 1 gives 1, and unfinished gives 0.
        if (this.fragment.task.isTaskFinished() && this.fragment.taskState == 0) {
            TaskMover.getInstance().checkTaskList(this.fragment.getContext(), this.fragment.task.taskListId, new TaskMover.SyncCheckCallback() {
                @Override
                public void onChecked(boolean syncIsChecked) {
                    if (!syncIsChecked) {
                        TaskDetailFragment.updateTaskState(fragment, 1);
                    }
                }
            });
        } else {
            TaskDetailFragment.updateTaskState(this.fragment, this.fragment.task.isTaskFinished() ? 1 : 0);
        }
    }
}
