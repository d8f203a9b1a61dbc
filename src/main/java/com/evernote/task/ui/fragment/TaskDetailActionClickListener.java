/*
 * Forwards a click on the task detail action view to the fragment's shareTask, whichever view was
 * clicked.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class TaskDetailActionClickListener implements View.OnClickListener {
    final TaskDetailFragment fragment;

    TaskDetailActionClickListener(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.shareTask();
    }
}
