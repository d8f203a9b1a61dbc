/*
 * Completion listener for an external "mark reminder undone". Failures are logged with their
 * exception. On success the reminder service is touched only if refreshDate was passed as true,
 * and success is logged either way.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.util.ReminderUtil;

class ReminderMarkUndoneCallback implements AsyncTaskListener {

    final ReminderService service;
    /**
     * Chosen by the creator; false means the completed change needs no reminder-service touch.
     */
    final boolean refreshDate;

    ReminderMarkUndoneCallback(ReminderService service, boolean refreshDate) {
        this.service = service;
        this.refreshDate = refreshDate;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(Exception exception, Object _callerData) {
        if (exception != null) {
            ReminderService.logger.info("ReminderService: external mark undone reminder", exception);
        } else {
            if (refreshDate) {
                service.getApplicationContext();
                ReminderUtil.touchReminderService();
            }
            ReminderService.logger.info("ReminderService: external mark undone reminder successful", null);
        }
    }
}
