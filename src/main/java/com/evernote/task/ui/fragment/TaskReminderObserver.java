/*
 * Loads a task into the reminder fragment and binds its views on completion. Each emission, null
 * included, replaces the fragment's task.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.Task;

class TaskReminderObserver extends com.evernote.task.helper.TaskObserver {
    final TaskReminderFragment fragment;

    TaskReminderObserver(final TaskReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        TaskReminderFragment.bindTaskViews(this.fragment);
    }

    @Override
    public void onNext(Object t) {
        Task task = (Task) t;
        this.fragment.task = task;
    }
}
