/*
 * Closes the delete dialog on Cancel without deleting anything; the fragment given to the
 * constructor is not kept.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;

class TaskListDismissListener implements DialogInterface.OnClickListener {
    TaskListDismissListener(final BaseTaskListFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
