/*
 * Finds every view of one task row once, when the holder is created, and keeps the references in
 * final fields. It also resolves, once, the four colours and two pixel heights that a row's texts
 * and height can switch between. TaskActionListener is the interface through which a row reports a
 * click, a long click or a tap on its state icon, each with an index and the task.
 */
package com.evernote.task.ui.binder.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.Task;
import com.obnevio.oldEverTask.R;

/**
 * Holds the views of one task row (layout task_item_view) and the colours and heights its adapter
 * switches between.
 */
public class TaskHolder extends RecyclerView.ViewHolder {

    /** What a task row reports: a click on the row, a long click, and a click on its state icon. */
    public interface TaskActionListener {
        void onTaskClick(int index, Task task);

        void onTaskLongClick(int index, Task task);

        void onTaskCheck(int index, Task task);
    }

    /**
     * All view fields are set only in the constructor and never change, so a holder always points
     * at the views of the same row.
     */
    public final ConstraintLayout constraintLayout;
    public final ImageView selectIcon;
    public final ImageView stateIcon;
    public final TextView titleView;
    public final View infoLayout;
    public final TextView dueTimeView;
    public final TextView taskListView;
    public final ImageView linkedNoteIcon;
    public final ImageView reminderIcon;
    public final ImageView repeatIcon;
    public final ImageView syncIcon;
    /**
     * Colour values read from resources when the holder is built; the overdue and today colours
     * are alternatives to the two text colours.
     */
    public final int primaryTextColor;
    public final int secondaryTextColor;
    public final int overdueColor;
    public final int todayColor;
    /**
     * Row heights in pixels, computed from 56 and 72 dp at construction.
     */
    public final int collapsedHeight;
    public final int expandedHeight;

    public TaskHolder(@NonNull View itemView) {
        super(itemView);
        // Each view is looked up under itemView by id; findViewById gives null for an id that the
        // inflated layout lacks, so the layout must contain all eleven ids.
        constraintLayout = itemView.findViewById(R.id.task_item_root);
        selectIcon = itemView.findViewById(R.id.task_item_select);
        stateIcon = itemView.findViewById(R.id.task_item_state);
        titleView = itemView.findViewById(R.id.task_item_title);
        infoLayout = itemView.findViewById(R.id.task_item_info);
        dueTimeView = itemView.findViewById(R.id.task_item_due_time);
        taskListView = itemView.findViewById(R.id.task_item_list_name);
        linkedNoteIcon = itemView.findViewById(R.id.task_item_linked_note);
        reminderIcon = itemView.findViewById(R.id.task_item_reminder);
        repeatIcon = itemView.findViewById(R.id.task_item_repeat);
        syncIcon = itemView.findViewById(R.id.task_item_sync);
        // Resources.getColor(int) resolves each colour without a theme, once per holder.
        Resources res = itemView.getResources();
        primaryTextColor = res.getColor(R.color.task_black);
        secondaryTextColor = res.getColor(R.color.task_item_slide_gray);
        overdueColor = res.getColor(R.color.work_chat_block_red);
        todayColor = res.getColor(R.color.task_green);
        // Density converts dp to pixels. At density 2.0 the heights are 112 and 144. The int cast
        // drops the fraction, so at 1.33 they are 74 (from 74.48) and 95 (from 95.76).
        float density = res.getDisplayMetrics().density;
        collapsedHeight = (int) (56 * density);
        expandedHeight = (int) (72 * density);
    }
}
