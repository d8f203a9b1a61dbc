/*
 * Forwards clicks on the task list header's add button to the title binder's AddClickListener.
 */
package com.evernote.task.ui.binder;

import android.view.View;

class TitleAddClickListener implements View.OnClickListener {
    final TaskListTitleBinder binder;

    TitleAddClickListener(TaskListTitleBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time; if it is null, the click is ignored.
        if (binder.listener != null) {
            binder.listener.onAddClick();
        }
    }
}
