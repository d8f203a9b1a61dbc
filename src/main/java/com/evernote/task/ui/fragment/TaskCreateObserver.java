/*
 * When task creation completes, pokes the reminder service, records a success event and closes the
 * hosting activity, in that order.
 */
package com.evernote.task.ui.fragment;

import com.evernote.util.ReminderUtil;

class TaskCreateObserver extends com.evernote.task.helper.TaskObserver {
    final TaskInputFragment fragment;

    TaskCreateObserver(final TaskInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        this.fragment.getContext();
        ReminderUtil.touchReminderService();
        this.fragment.trackCreateTask("create_task_success");
        this.fragment.finishActivity();
    }
}
