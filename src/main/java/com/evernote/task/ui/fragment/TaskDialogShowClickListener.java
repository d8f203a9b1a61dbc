/*
 * Shows the detail fragment's prepared dialog on click, so that dialog must exist before the click
 * arrives.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class TaskDialogShowClickListener implements View.OnClickListener {
    final TaskDetailFragment fragment;

    TaskDialogShowClickListener(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.dialog.show();
    }
}
