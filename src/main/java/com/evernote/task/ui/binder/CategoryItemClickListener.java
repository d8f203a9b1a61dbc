/*
 * Click handler that TaskCategoryBinder attaches to each category row; it reports the row's name
 * and current enabled state to the binder's listener and then flips enabled.
 */
package com.evernote.task.ui.binder;

import android.view.View;

import com.evernote.task.model.TaskOption;

class CategoryItemClickListener implements View.OnClickListener {

    final TaskCategoryBinder binder;
    final TaskOption item;

    CategoryItemClickListener(TaskCategoryBinder binder, TaskOption taskOption) {
        this.binder = binder;
        this.item = taskOption;
    }

    @Override
    public void onClick(View view) {
        // The listener sees the state before the click, and binder.listener must be set by now.
        binder.listener.onCategoryClick(item.name, item.enabled);
        item.enabled = !item.enabled;
    }
}
