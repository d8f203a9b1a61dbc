/*
 * Confirms the delete dialog by asking the presenter to delete the list with the stored guid. Once
 * deletion finishes, it notifies the fragment, broadcasts sync_task_complete and dismisses the
 * dialog.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.task.model.TaskList;

import com.evernote.ui.CompletionCallback;

class CreateTaskListClickListener implements DialogInterface.OnClickListener {
    final String guid;
    final BaseTaskListFragment fragment;

    CreateTaskListClickListener(final BaseTaskListFragment fragment, final String guid) {
        this.fragment = fragment;
        this.guid = guid;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // A fresh list that carries only the guid is enough to name the list to delete.
        final TaskList taskList = TaskList.newTaskList().build();
        taskList.guid = this.guid;
        // With no presenter, nothing is deleted and no callback runs.
        if (this.fragment.presenter != null) {
            this.fragment.presenter.deleteTaskList(taskList, new CompletionCallback() {
                @Override
                public void onFinished() {
                    // The fragment hook receives the deleted guid so a subclass can move its
                    // highlight away from it.
                    fragment.onTaskListCreated(CreateTaskListClickListener.this.guid);
                    Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
                    dialog.dismiss();
                }
            });
        }
    }
}
