/*
 * Answers the swipe helper's questions about a row by asking the task list presenter. It then
 * turns a finished swipe into a presenter action chosen by direction.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.TaskItemHelper;

import task.presenter.TaskListPresenter;

class TaskItemTouchCallback implements TaskItemHelper.ItemSwipeListener {
    final TaskFragment fragment;

    TaskItemTouchCallback(final TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canFinish(final int index) {
        // A row may be finished when the presenter reports it selectable.
        return ((TaskListPresenter) this.fragment.presenter).isSelectable(index);
    }

    @Override
    public boolean hasDueTime(final int index) {
        return ((TaskListPresenter) this.fragment.presenter).hasDueTime(index);
    }

    @Override
    public boolean canSwipeLeft(final int index) {
        // A left swipe is allowed when the presenter reports the task at that index as completed.
        return ((TaskListPresenter) this.fragment.presenter).isTaskCompleted(index);
    }

    @Override
    public void onItemSwiped(final int index, final int swipeDir) {
        // Direction 2 edits the due time, 1 picks another list and -1 deletes; any other value
        // does nothing.
        switch (swipeDir) {
            default:
                return;
            case 2:
                ((TaskListPresenter) this.fragment.presenter).editDueTime(index);
                return;
            case 1:
                ((TaskListPresenter) this.fragment.presenter).chooseListForTask(index);
                // The swiped row is redrawn in place after the list chooser is started.
                this.fragment.adapter.notifyItemChanged(index);
                return;
            case -1:
                ((TaskListPresenter) this.fragment.presenter).deleteTaskAt(index);
        }
    }

    @Override
    public boolean hasCategory(final int index) {
        // A row has a category only when the presenter places its task in a user list.
        return ((TaskListPresenter) this.fragment.presenter).isInUserList(index);
    }
}
