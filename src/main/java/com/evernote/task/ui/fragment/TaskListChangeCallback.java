/*
 * Applies a list change to the detail page's task once the sync check allows it. A false result
 * stores the new list id and title on the task and refreshes the list display, while true changes
 * nothing.
 */
package com.evernote.task.ui.fragment;

import tasksync.TaskMover;

class TaskListChangeCallback implements TaskMover.SyncCheckCallback {
    final TaskDetailFragment fragment;
    final String listId;
    final String listTitle;

    TaskListChangeCallback(final TaskDetailFragment fragment, final String listId, final String listTitle) {
        this.fragment = fragment;
        this.listId = listId;
        this.listTitle = listTitle;
    }

    @Override
    public void onChecked(boolean syncIsChecked) {
        if (!syncIsChecked) {
            this.fragment.task.taskListId = this.listId;
            this.fragment.task.taskListTitle = this.listTitle;
            this.fragment.refreshTaskList();
        }
    }
}
