/*
 * On a failed publish, dismisses dialog 1277, shows the operation-failed toast, and then closes
 * the activity.
 */
package com.evernote.ui.notebook;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class PublishFailureRunnable implements Runnable {

    final NotebookPublishedActivity activity;

    PublishFailureRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.betterRemoveDialog(1277);
        ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0);
        activity.finish();
    }
}
