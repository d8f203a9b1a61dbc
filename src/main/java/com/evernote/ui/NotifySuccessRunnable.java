/*
 * Reports onFinished(true) on the UI thread after confirmNotebook stops a new notebook's
 * submission.
 */
package com.evernote.ui;

class NotifySuccessRunnable implements Runnable {

    final SubmitNotebookTask task;

    NotifySuccessRunnable(SubmitNotebookTask task) {
        this.task = task;
    }

    public void run() {
        task.clickListener.listener.onFinished(true);
    }
}
