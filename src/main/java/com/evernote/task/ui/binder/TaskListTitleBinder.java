/*
 * Binds the header row above the task lists. Its add button reports clicks, through a
 * TitleAddClickListener, to the AddClickListener given to the constructor.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.obnevio.oldEverTask.R;
import me.drakeet.multitype.ItemViewBinder;

/**
 * Binder for the task list title row with its add button.
 */
public class TaskListTitleBinder extends ItemViewBinder<String, TaskListTitleBinder.TaskListTitleHolder> {

    /**
     * Package-visible so that TitleAddClickListener can read it; it may be null.
     */
    AddClickListener listener;

    public TaskListTitleBinder(AddClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    protected TaskListTitleHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new TaskListTitleHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.task_list_title_item, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskListTitleHolder holder, @NonNull String title) {
        // Each bind attaches a new handler, which reads binder.listener at click time, so a null
        // listener turns clicks into no-ops.
        holder.addView.setOnClickListener(new TitleAddClickListener(this));
    }

    public interface AddClickListener {
        void onAddClick();
    }

    public static class TaskListTitleHolder extends RecyclerView.ViewHolder {

        private ImageView addView;

        /**
         * Finds the add button once per inflated row.
         */
        public TaskListTitleHolder(@NonNull View itemView) {
            super(itemView);
            TextView titleView = itemView.findViewById(R.id.tv_title);
            addView = itemView.findViewById(R.id.iv_add_task_list);
        }
    }
}
