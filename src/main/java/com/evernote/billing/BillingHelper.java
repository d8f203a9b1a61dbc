/*
 * Schedules a retry job for pending billing data, waiting one extra minute for each recorded
 * failure and stopping after 50 failures. The job increments that count on each run, then either
 * resends the purchase data or cancels itself.
 */
package com.evernote.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.Account;
import com.evernote.util.AppServices;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import logging.Logger2;

import java.util.concurrent.TimeUnit;

public class BillingHelper {

    /**
     * Tag of the billing alarm job
     */
    public static final String JOB_TAG = "BillingAlarmJob";

    /**
     * Holds no account, so setAlarm is overridden to do nothing instead of reading a null account.
     */
    public static final BillingHelper NO_OP = new BillingHelper(null) {
        @Override
        public void setAlarm(Context context) {
        }
    };

    protected static final Logger2 LOGGER = Logger2.forClass(BillingHelper.class);

    /**
     * wait time between two failed requests to Google
     */
    private static final long BILLING_ALARM_TIME = TimeUnit.MINUTES.toMillis(1);

    private Account mAccount;

    public BillingHelper(Account account) {
        mAccount = account;
    }

    /**
     * Cancels any earlier job with this tag first, so at most one stays pending. The interval is
     * one minute plus one minute per failure: with 3 failures it is 4 minutes, and the window runs
     * from 4 to 6 minutes. At 49 failures the window is 50 to 75 minutes; from 50 on, nothing is
     * scheduled.
     */
    public void setAlarm(Context context) {
        JobManager.instance().cancelAllForTag(JOB_TAG);

        int failureCount = mAccount.billing().getBillingPref().getGoogleResendFailureCount();

        //do only a limited number of requests if they fail
        if (failureCount < 50) {
            long interval = BILLING_ALARM_TIME + failureCount * BILLING_ALARM_TIME;

            JobRequest.Builder builder = new JobRequest.Builder(JOB_TAG);
            // The account is stored in the extras so the job can look it up again when it runs.
            builder.setExtras(AppServices.accountManager().addAccountToJobExtras(new PersistableBundleCompat(), mAccount));
            builder.setExecutionWindow(interval, (long) (interval * 1.5));
            builder.build().schedule();

        } else {
            LOGGER.error("Stop rescheduling billing requests, failed too often", null);
        }
    }

    public static final class BillingAlarmJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(Params params) {
            try {
                Account account = AppServices.accountManager().getAccountFromJobExtras(params.getExtras());
                if (account == null) {
                    return Result.FAILURE;
                }

                BillingPreference billingPref = account.billing().getBillingPref();
                billingPref.setGoogleResendFailureCount(billingPref.getGoogleResendFailureCount() + 1);
                if (account.billing().isTransactionInProgress(getContext())) {
                    LOGGER.info("BillingAlarmReceiver:billing pending, contacting server", null);
                    account.billing().resendGooglePurchaseData(getContext(), PurchaseCompletedCallback.DEFAULT);
                } else {
                    LOGGER.info("BillingAlarmReceiver:cancelling timer", null);
                    JobManager.instance().cancel(params.getId());
                }
                return Result.SUCCESS;
            } catch (Exception e) {
                LOGGER.error("Error in BillingAlarmReceiver:", e);
                return Result.FAILURE;
            }
        }
    }
}
