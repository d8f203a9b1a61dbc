package com.evernote.task.ui.activity;

import com.evernote.task.ui.fragment.tasklistfragments.TaskListViewFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Activity used to switch the task view: the special lists and the user's lists, the one picked is returned.
 */
public class TaskListViewActivity extends EvernoteFragmentActivity {
    @Override
    public EvernoteFragment createFragment() {
        return new TaskListViewFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
