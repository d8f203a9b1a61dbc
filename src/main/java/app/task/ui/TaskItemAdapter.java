/*
 * Binds Task items into task rows for a multitype RecyclerView list. onBindViewHolder rebuilds the
 * whole row from the task on each bind: the left icon and constraints depend on selectionMode, the
 * title's color and strike-through on whether the task is finished, the subtitle on due time and
 * list title, and the row height on whether that subtitle has anything to show. Taps and long
 * presses go to per-row listener objects that call back into the shared TaskActionListener.
 * selectionMode and showTaskListTitle take effect on the next bind.
 */
package app.task.ui;

import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import app.util.format.DateFormats;
import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.oldEverTask.R;

public class TaskItemAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    /**
     * Package-private so the per-row listener classes can read it; they do nothing when it is
     * null, and the long-click listener then reports the press as not consumed.
     */
    TaskHolder.TaskActionListener listener;
    /**
     * When true, rows show a selection icon instead of the completion icon, and the completion
     * icon loses its click handler.
     */
    public boolean selectionMode = false;
    private boolean showTaskListTitle = true;

    public TaskItemAdapter(TaskHolder.TaskActionListener taskActionListener) {
        this.listener = taskActionListener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setShowTaskListTitle(boolean showTaskListTitle) {
        this.showTaskListTitle = showTaskListTitle;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new TaskHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.task_item_view, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        TaskHolder taskHolder = (TaskHolder) viewHolder;
        Task task = (Task) item;
        // The set is cloned from the holder's current layout, edited for the current mode, and
        // applied back, so both modes start from the row's actual constraints.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(taskHolder.constraintLayout);
        if (this.selectionMode) {
            taskHolder.selectIcon.setImageResource(task.isSelected ? R.drawable.ic_task_selected : R.drawable.ic_task_unselect);
            constraintSet.setVisibility(taskHolder.selectIcon.getId(), View.VISIBLE);
            constraintSet.setVisibility(taskHolder.stateIcon.getId(), View.GONE);
            // The title's left is pinned to the select icon's right.
            constraintSet.connect(taskHolder.titleView.getId(), ConstraintSet.LEFT, taskHolder.selectIcon.getId(), ConstraintSet.RIGHT);
            // In selection mode the info line lines up with the select icon's left edge; in normal
            // mode it lines up with the title's left edge instead.
            constraintSet.connect(taskHolder.infoLayout.getId(), ConstraintSet.LEFT, taskHolder.selectIcon.getId(), ConstraintSet.LEFT);
        } else {
            taskHolder.stateIcon.setImageResource(task.isTaskFinished() ? R.drawable.task_finished_img : R.drawable.ic_task_state_uncomplete);
            constraintSet.setVisibility(taskHolder.selectIcon.getId(), View.GONE);
            constraintSet.setVisibility(taskHolder.stateIcon.getId(), View.VISIBLE);
            constraintSet.connect(taskHolder.titleView.getId(), ConstraintSet.LEFT, taskHolder.stateIcon.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(taskHolder.infoLayout.getId(), ConstraintSet.LEFT, taskHolder.titleView.getId(), ConstraintSet.LEFT);
        }
        constraintSet.applyTo(taskHolder.constraintLayout);
        // The selected flag drives the row's selected drawable state in both modes.
        taskHolder.itemView.setSelected(task.isSelected);
        if (task.isTaskFinished()) {
            taskHolder.titleView.setTextColor(taskHolder.secondaryTextColor);
            if (taskHolder.titleView.getPaint() != null) {
                // setFlags replaces all paint flags, so anti-aliasing is passed with
                // strike-through; the unfinished branch clears them to 0, and anti-aliasing is
                // turned back on at the end of the bind.
                taskHolder.titleView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            taskHolder.titleView.setTextColor(taskHolder.primaryTextColor);
            if (taskHolder.titleView.getPaint() != null) {
                taskHolder.titleView.getPaint().setFlags(0);
            }
        }
        // The state icon toggles completion only outside selection mode; setting null stops a
        // recycled holder from keeping the listener of an earlier bind.
        if (!this.selectionMode) {
            taskHolder.stateIcon.setOnClickListener(new TaskItemClickListener(this, taskHolder, task));
        } else {
            taskHolder.stateIcon.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(task.title)) {
            taskHolder.titleView.setText(task.title);
        } else {
            taskHolder.titleView.setText("");
        }
        // A dueTime of -1 means the task has no due time, and the due view is hidden.
        if (task.dueTime == -1) {
            taskHolder.dueTimeView.setVisibility(View.GONE);
        } else {
            taskHolder.dueTimeView.setVisibility(View.VISIBLE);
            // Only tasks with taskState 1 are colored by urgency: a due time before the start of
            // today is overdue, one within today uses the today color, later dates the secondary
            // color. Other states always use the secondary color.
            if (task.taskState == 1) {
                if (task.dueTime < DateFormats.startOfToday()) {
                    taskHolder.dueTimeView.setTextColor(taskHolder.overdueColor);
                } else if (DateUtils.isToday(task.dueTime)) {
                    taskHolder.dueTimeView.setTextColor(taskHolder.todayColor);
                } else {
                    taskHolder.dueTimeView.setTextColor(taskHolder.secondaryTextColor);
                }
            } else {
                taskHolder.dueTimeView.setTextColor(taskHolder.secondaryTextColor);
            }
            // The today label and both date patterns come from resources; DateFormats chooses
            // which one applies to the due time.
            taskHolder.dueTimeView.setText(DateFormats.formatTimeOrDate(task.dueTime, taskHolder.itemView.getContext().getString(R.string.task_today), taskHolder.itemView.getContext().getString(R.string.task_time_format_with_year), taskHolder.itemView.getContext().getString(R.string.task_time_format_without_year)));
        }
        // The list name is shown only when enabled and non-empty; otherwise the view is cleared so
        // a recycled row shows nothing.
        if (!this.showTaskListTitle || TextUtils.isEmpty(task.taskListTitle)) {
            taskHolder.taskListView.setText("");
        } else {
            String taskListName;
            // The list with id "default" is shown under the localized inbox name instead of its
            // stored title.
            if (TextHighlightUtil.contentEquals(task.taskListId, "default")) {
                taskListName = taskHolder.itemView.getContext().getString(R.string.task_inbox);
            } else {
                taskListName = task.taskListTitle;
            }
            // When a due time is shown first, the name is prefixed with ", " so the two read as
            // one comma-separated line.
            if (task.dueTime != -1) {
                taskListName = ", " + taskListName;
            }
            taskHolder.taskListView.setText(taskListName);
        }
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        taskHolder.linkedNoteIcon.setVisibility(task.isLinkingNoteSet() ? 0 : 8);
        taskHolder.reminderIcon.setVisibility(task.isReminderTimeSet() ? 0 : 8);
        taskHolder.repeatIcon.setVisibility(TextUtils.isEmpty(task.ruleId) ? 8 : 0);
        ViewGroup.LayoutParams layoutParams = taskHolder.itemView.getLayoutParams();
        if (layoutParams == null) {
            // -1 is MATCH_PARENT for the width; a holder without params yet starts from the
            // collapsed height.
            layoutParams = new ViewGroup.LayoutParams(-1, taskHolder.collapsedHeight);
        }
        // single-line height when there is neither a due time nor a shown list title
        if (task.dueTime == -1 && (TextUtils.isEmpty(task.taskListTitle) || !this.showTaskListTitle)) {
            // Params are reassigned only when the height actually changes; the condition above
            // matches the one that decides whether the list name is shown.
            if (layoutParams.height != taskHolder.collapsedHeight) {
                layoutParams.height = taskHolder.collapsedHeight;
                taskHolder.itemView.setLayoutParams(layoutParams);
            }
        } else if (layoutParams.height != taskHolder.expandedHeight) {
            layoutParams.height = taskHolder.expandedHeight;
            taskHolder.itemView.setLayoutParams(layoutParams);
        }
        // A syncState of -1 or 0 hides the sync icon; any other value shows it.
        if (task.syncState == -1 || task.syncState == 0) {
            taskHolder.syncIcon.setVisibility(View.GONE);
        } else {
            taskHolder.syncIcon.setVisibility(View.VISIBLE);
        }
        // The touch listener returns false, so it consumes no touches and clicks still reach the
        // click listeners set below.
        taskHolder.itemView.setOnTouchListener(new TaskItemTouchListener(this));
        taskHolder.itemView.setOnClickListener(new TaskCheckClickListener(this, taskHolder, task));
        taskHolder.itemView.setOnLongClickListener(new TaskItemLongClickListener(this, taskHolder, task));
        // Runs last so anti-aliasing is restored after the paint flags were replaced above.
        if (!(taskHolder.titleView == null || taskHolder.titleView.getPaint() == null)) {
            taskHolder.titleView.getPaint().setAntiAlias(true);
        }
    }
}
