/*
 * Posted to the UI thread when notebook submission throws; unless the fragment has detached, it
 * reports the dialog finished with its isNew flag and clears the busy state.
 */
package com.evernote.ui;

class NotifyFailureRunnable implements Runnable {

    final SubmitNotebookTask task;

    NotifyFailureRunnable(SubmitNotebookTask task) {
        this.task = task;
    }

    public void run() {
        if (task.clickListener.dialog.fragment != null && !task.clickListener.dialog.fragment.isAttachedToActivity()) {
            return;
        }

        task.clickListener.listener.onFinished(task.clickListener.dialog.isNew);
        task.clickListener.listener.onBusyChanged(false);
    }
}
