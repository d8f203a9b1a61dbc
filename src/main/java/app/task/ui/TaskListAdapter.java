/*
 * Binds TaskList rows for a multitype RecyclerView list, and the inbox list (guid "default") gets
 * its own icon and localized title. As in the other list binders, the adapter keeps the selected
 * guid: binding draws the check mark from it, and a tap stores the tapped guid and calls
 * openTaskList. Long presses, when enabled, open a popup menu through TaskListMenu for each list
 * except the inbox, passing along the same TaskListActions listener.
 */
package app.task.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.task.group.TaskListActions;
import app.task.group.TaskListMenu;
import app.util.ViewAndStringUtils;
import com.evernote.task.model.TaskList;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.oldEverTask.R;

public class TaskListAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    private TaskListActions listener;
    /**
     * True with the two-argument constructor; when false, binding never sets or clears the row's
     * long-click listener.
     */
    private boolean         longClickEnabled;
    private String          selectedGuid;

    static class TaskListViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkMark;
        private TextView  count;
        private ImageView icon;
        private TextView  name;

        public TaskListViewHolder(@NonNull View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.iv_task_list_icon);
            this.name = (TextView) view.findViewById(R.id.tv_task_list_name);
            this.count = (TextView) view.findViewById(R.id.tv_task_list_size);
            this.checkMark = (ImageView) view.findViewById(R.id.iv_check_mark);
        }
    }

    public TaskListAdapter(String selectedGuid, TaskListActions listener) {
        this.selectedGuid = selectedGuid;
        this.longClickEnabled = true;
        this.listener = listener;
    }

    public TaskListAdapter(String selectedGuid, boolean longClickEnabled, TaskListActions listener) {
        this.selectedGuid = selectedGuid;
        this.longClickEnabled = longClickEnabled;
        this.listener = listener;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new TaskListViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.task_list_item, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        TaskListViewHolder listHolder = (TaskListViewHolder) viewHolder;
        TaskList taskList = (TaskList) item;
        // "default" is the inbox list
        if (TextHighlightUtil.contentEquals(taskList.guid, "default")) {
            listHolder.icon.setImageResource(R.drawable.ic_inbox_tasklist);
            // The localized name is written into the model itself, so the tap handler below also
            // passes it to openTaskList.
            taskList.title = listHolder.itemView.getContext().getString(R.string.task_inbox);
        } else {
            listHolder.icon.setImageResource(R.drawable.ic_task_list);
        }
        if (!TextUtils.isEmpty(taskList.title)) {
            listHolder.name.setText(taskList.title);
        } else {
            listHolder.name.setText("");
        }
        // A count of zero or less leaves the count blank rather than showing "0".
        if (taskList.taskCount > 0) {
            listHolder.count.setText(String.valueOf(taskList.taskCount));
        } else {
            listHolder.count.setText("");
        }
        // The check mark is set both ways because recycled holders may still show another list's
        // state.
        if (TextHighlightUtil.contentEquals(taskList.guid, this.selectedGuid)) {
            listHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            listHolder.checkMark.setVisibility(View.GONE);
        }
        // The lambda captures this row's TaskList, so a tap always reports the list the holder was
        // last bound to.
        listHolder.itemView.setOnClickListener(view -> {
            String guid = taskList.guid;
            this.selectedGuid = guid;
            if (this.listener != null) {
                this.listener.openTaskList(guid, taskList.title);
            }
        });
        if (this.longClickEnabled) {
            if (TextHighlightUtil.contentEquals(taskList.guid, "default")) {
                // The inbox has no popup menu; clearing the listener keeps a recycled view from
                // reusing the one set for another list.
                listHolder.itemView.setOnLongClickListener(null);
            } else {
                listHolder.itemView.setOnLongClickListener(new TaskListLongClickListener(this, taskList, listHolder));
            }
        }
    }

    /**
     * Shows the popup anchored at the row's name view; the false result is not used by
     * TaskListLongClickListener, which returns true itself.
     */
    public static boolean onTaskListLongClick(TaskListAdapter adapter, TaskList taskList, TaskListViewHolder holder, View view) {
        TaskListMenu.INSTANCE.showTaskListPopup(taskList, holder.name, adapter.listener);
        return false;
    }
}
