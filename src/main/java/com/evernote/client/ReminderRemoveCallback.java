/*
 * Completion listener for an external reminder removal. A failure is logged with its exception; on
 * success the reminder service is touched if refreshDate is true, then success is logged.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.util.ReminderUtil;

class ReminderRemoveCallback implements AsyncTaskListener {

    final ReminderService service;
    /**
     * When false, a successful removal causes no reminder-service touch.
     */
    final boolean refreshDate;

    ReminderRemoveCallback(ReminderService service, boolean refreshDate) {
        this.service = service;
        this.refreshDate = refreshDate;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(Exception exception, Object _callerData) {
        if (exception != null) {
            ReminderService.logger.info("ReminderService: external remove reminder", exception);
        } else {
            if (refreshDate) {
                service.getApplicationContext();
                ReminderUtil.touchReminderService();
            }
            ReminderService.logger.info("ReminderService: external remove reminder successful", null);
        }
    }

}
