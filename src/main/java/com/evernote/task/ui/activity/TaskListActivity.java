/*
 * Hosts a TaskListFragment for one task list; createIntent stores the list's guid and title under
 * selected_task_list_guid_extra and selected_task_list_title_extra.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.tasklistfragments.TaskListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Activity used to show all tasks in a specific task list.
 */
public class TaskListActivity extends EvernoteFragmentActivity {
    /**
     * Either value is stored exactly as given, null included.
     */
    public static Intent createIntent(Context context, String taskListGuid, String taskListTitle) {
        Intent intent = new Intent(context, TaskListActivity.class).putExtra("selected_task_list_guid_extra", taskListGuid);
        intent.putExtra("selected_task_list_title_extra", taskListTitle);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskListFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
