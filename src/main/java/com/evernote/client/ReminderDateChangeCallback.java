/*
 * Completion listener for an external reminder date change. A failure is only logged with its
 * exception, while success touches the reminder service through ReminderUtil and logs success.
 * onStarted does nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.util.ReminderUtil;

class ReminderDateChangeCallback implements AsyncTaskListener {

    final ReminderService service;

    ReminderDateChangeCallback(ReminderService service) {
        this.service = service;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(Exception exception, Object _callerData) {
        // Failures are logged at info level, and no retry or touch happens for them.
        if (exception != null) {
            ReminderService.logger.info("ReminderService: external date change", exception);
        } else {
            service.getApplicationContext();
            ReminderUtil.touchReminderService();
            ReminderService.logger.info("ReminderService: external date change successful", null);
        }
    }

}
