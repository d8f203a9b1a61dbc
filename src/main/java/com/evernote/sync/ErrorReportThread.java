/*
 * Sends a reported EvernoteApiException to the crash reporter on its own thread, first logging a
 * breadcrumb that describes the note when a guid is given. The breadcrumb takes the form
 * Note[isLinked=true,contentClass=X,resMimes[image/png,]]. The mime list comes from the resources
 * or linked_resources table and is left out when it is empty.
 */
package com.evernote.sync;

import com.evernote.client.Account;
import com.evernote.provider.DataQueries;
import com.evernote.util.ErrorReporter;

import java.util.List;

import errors.EvernoteApiException;
import query.Converter;
import app.breadcrumb.BreadcrumbLog;

class ErrorReportThread extends Thread {

    final String noteGuid;
    final boolean isLinked;
    final Account account;
    final EvernoteApiException exception;

    ErrorReportThread(String noteGuid, boolean isLinked, Account account, EvernoteApiException exception) {
        this.noteGuid = noteGuid;
        this.isLinked = isLinked;
        this.account = account;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (noteGuid != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Note[isLinked=");
                sb.append(isLinked);
                sb.append(",contentClass=");
                sb.append(account.getUiHelper().getContentClass(noteGuid, isLinked));
                try {
                // A failure while reading mimes is caught just around this query, so the
                // breadcrumb is still closed and logged, only without the mime list.
                List<String> resMimes = DataQueries.queryTable(isLinked ? "linked_resources" : "resources").columns("mime").where("guid", noteGuid).execute(account).toList(Converter.STRING);

                    if (resMimes != null && !resMimes.isEmpty()) {
                        sb.append(",resMimes[");
                        for (String resMime : resMimes) {
                            sb.append(resMime).append(",");
                        }
                        sb.append("]");
                    }

                } catch (Throwable e) {
                    DataLossReporter.LOGGER.error("failed to fetch resource mimes", null);
                }

                sb.append("]");
                BreadcrumbLog.logEvent(sb.toString());
            }

            // NO matter what, report
            ErrorReporter.reportCrash(exception);

        } catch (Throwable t) {

            // Reports again here, so the exception still reaches the crash reporter when building
            // the breadcrumb throws.
            DataLossReporter.LOGGER.error("failed to report exception", null);
            // NO matter what, report
            ErrorReporter.reportCrash(exception);
        }
    }
}
