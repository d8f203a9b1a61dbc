/*
 * Records and reports server errors that stop a note from uploading. For five error codes that
 * cannot be retried, reportServerError inserts or updates a data_loss_reports row keyed by note
 * guid, updates the note's state mask through the account's UI helper, leaves a breadcrumb and
 * starts an ErrorReportThread. deleteDataLossReport removes that row again, and all other error
 * codes are ignored.
 */
package com.evernote.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.provider.DataQueries;
import com.evernote.provider.SqlWriteBuilder;

import logging.Logger2;
import errors.ErrorCode;
import errors.EvernoteApiException;
import app.breadcrumb.BreadcrumbLog;

public class DataLossReporter {
    protected static final Logger2 LOGGER = Logger2.getLogger(DataLossReporter.class);

    /**
     * Deletes every data_loss_reports row whose guid equals noteguid; if no row matches, nothing
     * is removed.
     */
    public static void deleteDataLossReport(@NonNull final Account account, final String noteguid) {
        final SqlWriteBuilder wb = SqlWriteBuilder.create(account);
        wb.table("data_loss_reports");
        wb.where("guid=?", noteguid);
        wb.delete2();
    }

    /**
     * Passes null as noteGuid, so no report row is written and the note state is left alone; the
     * breadcrumb and the background report still happen for the five codes handled below.
     */
    public static void reportSyncError(@NonNull final Account account, String noteguid, final EvernoteApiException e, long updateCnt) {
        reportServerError(account, noteguid, e, updateCnt, null, false);
    }

    public static void reportServerError(@NonNull final Account account, String noteguid, final EvernoteApiException e, long updateCnt, @Nullable String noteGuid, boolean isLinked) {
        try {
            ErrorCode errCode = e.getErrorCode();
            String param = e.getParameter();

            switch (errCode) {
                case BAD_DATA_FORMAT:
                case DATA_REQUIRED:
                case DATA_CONFLICT:
                case ENML_VALIDATION:
                case LIMIT_REACHED:
                    // These are data that failed to upsync - can't retry
                    if (noteGuid != null) {
                        DataQueries.SqlQuery q = DataQueries.queryTable("data_loss_reports")
                                .columns("guid")
                                .where("guid", noteGuid);
                        // The count decides between update and insert, so a second failure for the
                        // same note overwrites its error code and param instead of adding a second
                        // row.
                        boolean exists = q.execute(account).count() > 0 ? true : false;

                        SqlWriteBuilder wb = SqlWriteBuilder.create(account);
                        wb.table("data_loss_reports");
                        wb.putInt("error_code", errCode.getValue());
                        wb.putString("param", param);
                        if (exists) {
                            wb.where("guid=?", noteGuid);
                            wb.updateQuietly();

                        } else {
                            wb.putString("guid", noteGuid);
                            wb.insertQuietly();
                        }

                        account.getUiHelper().updateNoteStateMask(noteGuid, isLinked, 64, 0);
                    }

                    // regardless leave a bread crumb,
                    BreadcrumbLog.logEvent(noteguid + ":: server error = " + errCode + ", " + param + " note updated = " + updateCnt + " isLinked = " + isLinked);

                    // and report
                    new ErrorReportThread(noteGuid, isLinked, account, e).start();
            }
        } catch (Throwable r) {
            // Any failure in the query, the writes or the reporting is only logged here, so
            // callers never get an exception back from reporting.
            LOGGER.error("failed logging exception", r);
        }

    }
}
