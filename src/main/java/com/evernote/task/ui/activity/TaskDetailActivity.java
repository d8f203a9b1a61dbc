/*
 * Hosts a TaskDetailFragment for one task, identified by the extra_task_guid extra that
 * createIntent sets. When a new intent reaches the running activity, its extras replace the
 * fragment's arguments and onAccountUpdated tells the fragment to reload.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.task.ui.fragment.TaskDetailFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Activity used to show task detail.
 */
public class TaskDetailActivity extends EvernoteFragmentActivity {
    public static Intent createIntent(Context context, String taskGuid) {
        return new Intent(context, TaskDetailActivity.class).putExtra("extra_task_guid", taskGuid);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before the fragment exists there is nothing to refresh.
        if (mMainFragment != null) {
            Bundle extras = intent.getExtras();
            Bundle fragArgs = provideExtraFragmentArgs();

            // The extras are copied before fragArgs are merged in, so the intent's own bundle is
            // left unchanged; if either is null, the extras are passed on as they are, possibly
            // null.
            if ((extras != null) && (fragArgs != null)) {
                extras = (Bundle) extras.clone();
                extras.putAll(fragArgs);
            }

            mMainFragment.setArguments(extras);
            mMainFragment.onAccountUpdated();
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskDetailFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
