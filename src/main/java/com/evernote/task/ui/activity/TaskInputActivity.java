/*
 * Hosts a TaskInputFragment for entering a new task and closes with a fast fade-out.
 */
package com.evernote.task.ui.activity;

import com.evernote.task.ui.fragment.TaskInputFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;

/**
 * Activity used to create a new task.
 */
public class TaskInputActivity extends EvernoteFragmentActivity {
    public static final int REQUEST_NONE = 0;

    @Override
    public EvernoteFragment createFragment() {
        return new TaskInputFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Must come right after super.finish() to replace the closing transition with no enter
        // animation and a fade-out on exit.
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
