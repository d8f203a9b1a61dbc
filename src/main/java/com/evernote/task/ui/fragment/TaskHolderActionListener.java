/*
 * Translates row events from a task holder into task list presenter calls, passing the row index
 * and the task through unchanged.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;

import task.presenter.TaskListPresenter;

class TaskHolderActionListener implements TaskHolder.TaskActionListener {
    final TaskFragment fragment;

    TaskHolderActionListener(final TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskClick(final int index, final Task task) {
        ((TaskListPresenter) this.fragment.presenter).onItemClick(index, task);
    }

    @Override
    public void onTaskLongClick(final int index, final Task task) {
        // Action mode starts, with the fragment as its callback, before the presenter handles the
        // long click, so the mode is already active when the presenter acts.
        this.fragment.mActivity.startActionMode(this.fragment);
        ((TaskListPresenter) this.fragment.presenter).onItemLongClick(index, task);
    }

    @Override
    public void onTaskCheck(final int index, final Task task) {
        ((TaskListPresenter) this.fragment.presenter).toggleTaskCompletion(index, task);
    }
}
