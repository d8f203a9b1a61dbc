/*
 * Any button on the sync dialog applies the pending change for the fragment's task on the io
 * scheduler. When that completes, it dismisses the dialog on the main thread, broadcasts
 * sync_task_complete and finishes the activity. The which argument is ignored, so every button
 * acts the same.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.Evernote;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

class SyncDialogClickListener implements DialogInterface.OnClickListener {

    private final TaskDetailFragment fragment;

    SyncDialogClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Dismissal, broadcast and finish run only in onComplete, so they wait for applyChange to
        // finish and run on the main thread.
        fragment.taskHelper.applyChange(fragment.taskGuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new com.evernote.task.helper.TaskObserver() {
            @Override
            public void onComplete() {
                dialog.dismiss();
                Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
                fragment.finishActivity();
            }
        });
    }
}
