/*
 * Sends each change of the note field to the detail fragment's shared edit handler, passing the
 * note view so the handler knows which field changed.
 */
package com.evernote.task.ui.fragment;

import android.text.Editable;

import com.evernote.ui.widget.SimpleTextWatcher;

class TaskNoteTextWatcher extends SimpleTextWatcher {
    final TaskDetailFragment fragment;

    TaskNoteTextWatcher(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (s != null) {
            TaskDetailFragment.onTextEdited(this.fragment, s, this.fragment.noteView);
        }
    }
}
