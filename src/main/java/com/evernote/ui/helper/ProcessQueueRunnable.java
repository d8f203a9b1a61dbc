/*
 * Runs the scheduler's recheck of pending requests; the scheduler's handler starts it on a new
 * thread when a deadline message arrives.
 */
package com.evernote.ui.helper;

class ProcessQueueRunnable implements Runnable {
    final NotebookUploadScheduler scheduler;

    ProcessQueueRunnable(NotebookUploadScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.scheduleNextCheck();
    }
}
