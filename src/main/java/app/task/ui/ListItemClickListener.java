/*
 * Handles a tap on a special task list row: it records the row's guid as the adapter's selection,
 * then, if a listener is set, reports that guid and the title looked up from the list's string
 * resource id.
 */
package app.task.ui;

import android.view.View;

import com.evernote.task.model.SpecialTaskList;

class ListItemClickListener implements View.OnClickListener {
    final ListSelectionAdapter adapter;
    final SpecialTaskList taskList;
    final ListSelectionAdapter.ListViewHolder holder;

    ListItemClickListener(ListSelectionAdapter adapter, SpecialTaskList taskList, ListSelectionAdapter.ListViewHolder holder) {
        this.adapter = adapter;
        this.taskList = taskList;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        this.adapter.selectedGuid = this.taskList.guid;
        if (this.adapter.listener != null) {
            this.adapter.listener.onListSelected(this.taskList.guid, this.holder.itemView.getContext().getString(this.taskList.title));
        }
    }
}
