/*
 * Sends each change of the title field to the detail fragment's shared edit handler, passing the
 * title view so the handler knows which field changed.
 */
package com.evernote.task.ui.fragment;

import android.text.Editable;

import com.evernote.ui.widget.SimpleTextWatcher;

class TaskTitleTextWatcher extends SimpleTextWatcher {
    final TaskDetailFragment fragment;

    TaskTitleTextWatcher(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (s != null) {
            TaskDetailFragment.onTextEdited(this.fragment, s, this.fragment.titleView);
        }
    }
}
