/*
 * Passes a category's collapse toggle to the task list presenter, then redraws the whole list so
 * the adapter shows the state the presenter now holds.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.binder.TaskCategoryBinder;

import task.presenter.TaskListPresenter;

class TaskCategoryChangeListener implements TaskCategoryBinder.CategoryClickListener {
    final TaskFragment fragment;

    TaskCategoryChangeListener(final TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCategoryClick(final String item, boolean isCollapsed) {
        ((TaskListPresenter) this.fragment.presenter).setCollapsed(item, isCollapsed);
        this.fragment.adapter.notifyDataSetChanged();
    }
}
