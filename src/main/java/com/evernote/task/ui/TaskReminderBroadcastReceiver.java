/*
 * Turns a broadcast carrying a task_guid extra into a start of TaskReminderActivity, passing the
 * id on as extra_task_guid; a missing or empty id is ignored.
 */
package com.evernote.task.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.task.ui.activity.TaskReminderActivity;

/**
 * Receiver for task reminders.
 */
public class TaskReminderBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String taskGuid = intent.getStringExtra("task_guid");
        if (!TextUtils.isEmpty(taskGuid)) {
            try {
                Intent i = new Intent(context, TaskReminderActivity.class);
                i.putExtra("extra_task_guid", taskGuid);
                // This can throw when the receiving context is not an activity, because no new
                // task is requested.
                context.startActivity(i);
            } catch (Exception e) {
                // Falls back to starting in a new task if the plain start fails.
                Intent i = new Intent(context, TaskReminderActivity.class);
                i.putExtra("extra_task_guid", taskGuid);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
