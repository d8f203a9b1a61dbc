/*
 * Loads a task into the detail fragment. Each emitted task replaces the fragment's task, state and
 * notes, and on completion the loading indicator is hidden before the views are bound.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.Task;

import java.util.Objects;

class TaskDetailObserver extends com.evernote.task.helper.TaskObserver {
    final TaskDetailFragment fragment;

    TaskDetailObserver(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        TaskDetailFragment.hideLoading(this.fragment);
        TaskDetailFragment.bindTaskViews(this.fragment);
    }

    @Override
    public void onNext(Object t) {
        Task task = (Task) t;
        // A null emission keeps whatever task the fragment already held.
        if (task != null) {
            this.fragment.task = task;
            this.fragment.taskState = task.taskState;
            Objects.requireNonNull(this.fragment);
            this.fragment.taskNotes = task.taskNotes;
        }
    }
}
