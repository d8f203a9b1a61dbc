/*
 * Completion listener for an external "mark reminder done". On failure it only logs the exception.
 * On success it touches the reminder service when refreshDate is set, then logs.
 */
package com.evernote.client;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.util.ReminderUtil;

class ReminderMarkDoneCallback implements AsyncTaskListener {

    final ReminderService service;
    /**
     * When false, success is only logged and the reminder service is left alone.
     */
    final boolean refreshDate;

    ReminderMarkDoneCallback(ReminderService service, boolean refreshDate) {
        this.service = service;
        this.refreshDate = refreshDate;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(Exception exception, Object _callerData) {
        if (exception != null) {
            ReminderService.logger.info("ReminderService: external mark done reminder", exception);
        } else {
            if (refreshDate) {
                service.getApplicationContext();
                ReminderUtil.touchReminderService();
            }
            ReminderService.logger.info("ReminderService: external mark done reminder successful", null);
        }
    }

}
