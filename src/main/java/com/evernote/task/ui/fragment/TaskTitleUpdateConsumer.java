/*
 * Applies a freshly loaded note title to a task, and refreshes the detail title view only when the
 * title is non-empty and differs from the stored one.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskNote;
import com.evernote.util.StringUtils;

import io.reactivex.functions.Consumer;

class TaskTitleUpdateConsumer implements Consumer<String> {
    final TaskDetailFragment fragment;
    final TaskNote task;

    TaskTitleUpdateConsumer(final TaskDetailFragment fragment, final TaskNote task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void accept(String taskNoteTitle) throws Exception {
        // Example: with "A" stored, a loaded "A" or "" leaves everything as is, while a loaded "B"
        // stores "B" and redraws the title.
        if (!StringUtils.isEmpty(taskNoteTitle) && !StringUtils.contentEquals(taskNoteTitle, this.task.noteTitle)) {
            this.task.noteTitle = taskNoteTitle;
            this.fragment.updateTitleView();
        }
    }
}
