/*
 * Shows a reminder popup for one task. onCreateView reads the task guid from the arguments,
 * requesting close when it is empty, and starts an async load whose TaskReminderObserver fills
 * task. bindTaskViews then writes the title, the list name and the optional due time. The buttons
 * open task details, mark the task finished, toggle the snooze row, or push the reminder 15
 * minutes, 1 hour or 1 day from now. Every click except the snooze toggle, or one made before task
 * arrives, closes the activity.
 */
package com.evernote.task.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.obnevio.oldEverTask.R;
import app.util.format.DateFormats;
import app.sync3.TaskTracker;

/**
 * 闹钟弹框Fragment
 */

public class TaskReminderFragment extends BaseRefreshFragment {
    /**
     * Filled asynchronously by TaskReminderObserver. Until it arrives, clicks that use task are
     * ignored.
     */
    Task task;
    private TextView titleView;/////任务名称TextView
    private TextView listView;/////任务分组TextView
    private TextView dueTimeView;////截止时间TextView
    private LinearLayout detailLayout;/////任务详情按钮布局
    private LinearLayout ignoreLayout;/////取消字样布局
    private LinearLayout delayLayout;////稍后按钮布局
    private LinearLayout doneLayout;////完成布局
    private LinearLayout dueTimeLayout;////时间布局
    private LinearLayout delayChoiceLayout;//////稍后再提醒的时间选择布局
    private TextView delayQuarterView;///15分钟后
    private TextView delayHourView;///1小时后
    private TextView delayDayView;//1天后
    private String taskGuid;/////taskId
    private TaskRepository taskHelper = new TaskRepository();/////获取任务
    private TaskTracker taskTracker = new TaskTracker();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.task_reminder_layout, container, false);

        if (getArguments() != null) {/////获取taskId
            taskGuid = getArguments().getString("extra_task_guid");
            // Closing is only requested here; the rest of onCreateView still runs.
            if (TextUtils.isEmpty(taskGuid)) {//////taskGuid为空时，activity关闭
                finishActivity();
            }
        }

        if (rootView == null) {
            finishActivity();
        } else {
            detailLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_reminder_detail);
            titleView = (TextView) rootView.findViewById(R.id.tv_task_title);
            listView = (TextView) rootView.findViewById(R.id.tv_task_list);
            dueTimeView = (TextView) rootView.findViewById(R.id.tv_task_due_time);
            ignoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_reminder_ignore);
            delayLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_reminder_delay);
            doneLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_reminder_done);
            dueTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_due_time);
            delayChoiceLayout = (LinearLayout) rootView.findViewById(R.id.ll_task_delay_choice);
            delayQuarterView = (TextView) rootView.findViewById(R.id.tv_delay_quarter);
            delayHourView = (TextView) rootView.findViewById(R.id.tv_delay_one_hour);
            delayDayView = (TextView) rootView.findViewById(R.id.tv_delay_one_day);

            // All seven clickable views route to onClick. dueTimeLayout is not clickable;
            // bindTaskViews only shows or hides it.
            detailLayout.setOnClickListener(this);
            ignoreLayout.setOnClickListener(this);
            delayLayout.setOnClickListener(this);
            doneLayout.setOnClickListener(this);
            delayQuarterView.setOnClickListener(this);
            delayHourView.setOnClickListener(this);
            delayDayView.setOnClickListener(this);
        }

        // task stays null until this load delivers it, and onClick's null checks cover clicks made
        // before then.
        taskHelper.fetchTaskByGuid(taskGuid).subscribe(new TaskReminderObserver(this));/////获取任务

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only on the first show.
        Tracker2.trackEvent("task", "notification_inapp", "inapp_show", null);/////tracker
    }
    /**
     * Static helper that does nothing while the fragment is detached. Otherwise it needs task to
     * be non-null.
     */
    static void bindTaskViews(TaskReminderFragment taskReminderFragment) {
        if (taskReminderFragment.getContext() != null) {
            taskReminderFragment.titleView.setText(taskReminderFragment.task.title);
            // The default list shows the inbox string rather than the task's stored list title.
            if (TextUtils.equals(taskReminderFragment.task.taskListId, "default")) {
                taskReminderFragment.listView.setText(R.string.task_inbox);// 收集箱
            } else {
                taskReminderFragment.listView.setText(taskReminderFragment.task.taskListTitle);
            }

            // Only a positive due time shows the row, so both 0 and the -1 sentinel hide it.
            if (taskReminderFragment.task.dueTime > 0) {//// 只有到期时间时，更新到期时间
                taskReminderFragment.dueTimeLayout.setVisibility(View.VISIBLE);//////设置截止时间可见
                taskReminderFragment.dueTimeView.setText(DateFormats.formatTimeOrDate(taskReminderFragment.task.dueTime, taskReminderFragment.getContext()
                                .getString(R.string.task_today),
                        taskReminderFragment.getContext().getString(R.string.task_time_format_with_year),
                        taskReminderFragment.getContext().getString(R.string.task_time_format_without_year)));
            } else {
                taskReminderFragment.dueTimeLayout.setVisibility(View.GONE);///隐藏截止时间
            }
        }
    }

    private void delayReminder(long delay) {
        // Moves the reminder forward from now, not from its stored time. For example, a reminder
        // at 10:00 delayed 15 minutes at 10:40 becomes 10:55. The update
        // result is not observed.
        task.reminderTime = System.currentTimeMillis() + delay;
        taskHelper.updateTaskAndNotes(task).subscribe();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view, before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_task_reminder_detail: {
                if (task == null) return;
                // After starting the detail screen, break falls through to finishActivity, so the
                // popup closes.
                startActivity(TaskDetailActivity.createIntent(getContext(), task.guid));/////跳到任务详情

                break;
            }
            case R.id.ll_task_reminder_delay://// 推迟提醒
                Tracker2.trackEvent("task", "notification_inapp", "inapp_delay", null);

                // Toggles the snooze choices and returns without closing, so the user can pick a
                // delay.
                if (delayChoiceLayout.getVisibility() == View.VISIBLE) {
                    delayChoiceLayout.setVisibility(View.GONE);
                } else {

                    delayChoiceLayout.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.ll_task_reminder_done: {
                if (task == null) return;
                Tracker2.trackEvent("task", "notification_inapp", "inapp_finish", null);
                // The result of setFinished is not observed; the popup closes right after via
                // break.
                taskHelper.setFinished(task, true).subscribe();
                break;
            }
            case R.id.tv_delay_quarter: {
                if (task == null) return;
                Tracker2.trackEvent("task", "notification_inapp", "inapp_delay_15m", null);
                // Each snooze choice finishes the activity and returns itself, so the
                // finishActivity call after the switch is not reached a second time.
                delayReminder(15 * DateUtils.MINUTE_IN_MILLIS);
                finishActivity();// 推迟提醒后直接关闭
                return;
            }
            case R.id.tv_delay_one_hour: {
                if (task == null) return;
                Tracker2.trackEvent("task", "notification_inapp", "inapp_delay_1h", null);
                delayReminder(DateUtils.HOUR_IN_MILLIS);
                finishActivity();
                return;
            }
            case R.id.tv_delay_one_day: {
                if (task == null) return;
                Tracker2.trackEvent("task", "notification_inapp", "inapp_delay_1d", null);
                delayReminder(DateUtils.DAY_IN_MILLIS);
                finishActivity();
                return;
            }
            default: {
                // Any other click, such as the ignore layout, is tracked as ignore and closes the
                // popup.
                Tracker2.trackEvent("task", "notification_inapp", "inapp_ignore", null);
                break;
            }
        }

        // Reached by the detail, done and default cases; the null-task returns above skip it and
        // leave the popup open.
        finishActivity();
    }

}
