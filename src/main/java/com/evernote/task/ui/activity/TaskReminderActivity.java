/*
 * Hosts a TaskReminderFragment, the screen that TaskReminderBroadcastReceiver opens.
 */
package com.evernote.task.ui.activity;

import com.evernote.task.ui.fragment.TaskReminderFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Activity used to show a task reminder.
 */
public class TaskReminderActivity extends EvernoteFragmentActivity {
    public static final int REQUEST_NONE = 0;

    @Override
    public EvernoteFragment createFragment() {
        return new TaskReminderFragment();
    }

    @Override
    public boolean isPinLockable() {
        // Unlike the other task activities here, this one returns false.
        return false;
    }
}
