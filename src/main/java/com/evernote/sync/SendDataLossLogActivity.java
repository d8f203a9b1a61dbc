/*
 * Shows a dialog offering to send diagnostics for a note whose upload failed, and files them as a
 * support ticket. Callers build the launch intent with IntentBuilder, and SendDataLossLogTask
 * reads its four extras back. When the ticket succeeds, the task runs doNotPromptRunnable to set
 * do_not_prompt_user on the note's data_loss_reports row, and the dialog then shows a toast and
 * closes. The static isActive flag, which UpsyncFailureDialogActivity also reads, makes a second
 * copy of this dialog close itself as it starts.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.VersionSupport;
import com.evernote.constants.ServiceUrls;
import com.evernote.messages.MessageCard2;
import com.evernote.thrift.TException;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.promo.BugReport;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import java.io.File;
import java.lang.ref.WeakReference;

public class SendDataLossLogActivity extends MaterialDialogActivity {

    /**
     * Set by whichever instance started first, and read in the onStart of both dialogs to close
     * duplicates.
     */
    protected static boolean isActive = false;

    /**
     * True only in the instance that set isActive, so a duplicate that finishes at once does not
     * clear the flag in its onStop.
     */
    private boolean mHoldsActive = false;

    /**
     * The extra keys written here must match the keys read in SendDataLossLogTask and
     * UpsyncFailureDialogActivity; fields never set are written as null or false.
     */
    public static class IntentBuilder {
        private String noteGuid;
        private boolean isLinked;
        private String errorCode;
        private String errorParam;

        public IntentBuilder setLinked(boolean isLinked) {
            this.isLinked = isLinked;
            return this;
        }

        public IntentBuilder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        public IntentBuilder setErrorCode(String code) {
            this.errorCode = code;
            return this;
        }

        public IntentBuilder setErrorParam(String param) {
            this.errorParam = param;
            return this;
        }

        public Intent createIntent(Context context) {
            return new Intent(context, SendDataLossLogActivity.class)
                    .putExtra("NOTE_GUID_EXTRA", noteGuid)
                    .putExtra("IS_LINKED_EXTRA", isLinked)
                    .putExtra("ERROR_CODE_EXTRA", errorCode)
                    .putExtra("ERROR_PARAM_EXTRA", errorParam);
        }
    }


    /**
     * Without a note guid in the intent there is no row to mark, so it returns. Otherwise it sets
     * do_not_prompt_user to 1 on the matching data_loss_reports row; a database failure is logged
     * and the flag stays unset.
     */
    protected Runnable doNotPromptRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(getNoteGuid(SendDataLossLogActivity.this))) {
                return;
            }

            Account account = getAccount();
            try {
                SQLiteDatabase db = account.getDatabaseHelperInstance().getWritableDatabase();
                final ContentValues dimsissVal = new ContentValues();
                dimsissVal.put("do_not_prompt_user", 1);
                db.update("data_loss_reports", dimsissVal, "guid=?", new String[]{getNoteGuid(SendDataLossLogActivity.this)});
            } catch (Exception e) {
                LOG.error("Failed to persist do not show flag", e);
            }
        }
    };

    static String getNoteGuid(SendDataLossLogActivity weakActivity) {
        return weakActivity.getIntent().getStringExtra("NOTE_GUID_EXTRA");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.error_found_send_logs_title);
        ((TextView) findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        // The body string is a format with one slot, filled with the privacy URL for the session's
        // service; Html.fromHtml turns it into a link that the LinkMovementMethod set above makes
        // clickable.
        setMessage(Html.fromHtml(String.format(getString(R.string.error_found_send_logs_body_with_privacy_policy),
                ServiceUrls.getPrivacyUrl(getAccount().getSession().getServiceUrl()))));
        setNegativeButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult();
            }
        });
        setPositiveButtonRes(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendDataLossLogTask(SendDataLossLogActivity.this).execute();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isActive) {

            //Some other dialog is already active - don't use up the user's time.
            finish();
            return;
        }
        isActive = true;
        mHoldsActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mHoldsActive) {
            isActive = false;
            mHoldsActive = false;
        }
    }

    @Override
    public MessageCard2.CardId getResult() {
        return null;
    }


    /**
     * Holds the activity only weakly, so a closed dialog can be collected while the upload runs;
     * each step returns early once the activity is gone.
     */
    protected static class SendDataLossLogTask extends SendLogTask {

        WeakReference<SendDataLossLogActivity> weakActivity;
        /**
         * Volatile because it is set in doInBackgroundInternal and read in afterPostExecute. It is
         * the only way to tell the two outcomes apart, since both paths return null.
         */
        private volatile boolean ticketFailed;

        public SendDataLossLogTask(SendDataLossLogActivity activity) {
            super(activity);
            weakActivity = new WeakReference<SendDataLossLogActivity>(activity);

        }

        @Override
        protected File doInBackgroundInternal() {
            SendDataLossLogActivity activity = weakActivity.get();
            if (activity == null) {
                return null;
            }

            String noteGuid = activity.getIntent().getStringExtra("NOTE_GUID_EXTRA");
            boolean isLinked = activity.getIntent().getBooleanExtra("IS_LINKED_EXTRA", false);
            String errorCode = activity.getIntent().getStringExtra("ERROR_CODE_EXTRA");
            String errorParam = activity.getIntent().getStringExtra("ERROR_PARAM_EXTRA");
            try {
                BugReport bugreport = DiagnosticsReporter.buildReport(activity.getAccount(), this.context, noteGuid, isLinked);
                // For example, code BAD_DATA_FORMAT and param Note.content give the subject Note
                // Report - BAD_DATA_FORMAT Note.content; a missing extra appears as the text null.
                bugreport.setSubject("Note Report" + " - " + errorCode + " " + errorParam);
                bugreport.setIssueDescription( "Note Report for " + errorCode + " " + errorParam);
                bugreport.addToTags("mute");
                bugreport.addToTags("customer_content");
                bugreport.addToTags("for_product_team");

                EvernoteService.getSession2(Evernote.getAppContext(), activity.getAccount().getSession()).fileSupportTicket(bugreport);
            } catch (Exception e) {
                logger.error(e, null);
                ticketFailed = true;
                return null;
            }
            // Reached only when fileSupportTicket returned without throwing, so the note is marked
            // not to prompt again only after a ticket was filed.
            activity.doNotPromptRunnable.run();
            return null;

        }

        @Override
        protected void afterPostExecute(File zipFile) {
            SendDataLossLogActivity activity = weakActivity.get();
            // After a failed ticket there is no toast and the dialog stays open, so Send can be
            // pressed again.
            if (activity == null || ticketFailed) {
                return;
            }

            ToastUtils.showShortResource(R.string.logs_sent_successfully);

            // This is reached only when the ticket call succeeded.
            activity.dismissWithResult();
        }
    }

}
