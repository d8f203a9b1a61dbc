/*
 * Schedules one one-off job per logged-out account, a day later, to tell the user their
 * authorization needs attention. The account travels in the job extras, through the account
 * manager. scheduleForAccount replaces any pending job for that account, and the run checks again
 * whether the account is still logged out before notifying.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging.Logger2;

import java.util.Set;

public class RevokedAuthTokenService extends Job {

    protected static final Logger2 LOGGER = new Logger2(RevokedAuthTokenService.class.getSimpleName(), null);
    /**
     * One day, which is 86,400,000 ms.
     */
    private static final long INITIAL_DELAY = TimeUtils.daysToMillis(1); //after a day

    /**
     * Scans every pending request under the shared tag and matches the account decoded from its
     * extras. Only the first match is cancelled, since the loop stops there.
     */
    public static void cancelJobForAccount(@NonNull Account account) {
        Set<JobRequest> jobRequests = JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob");
        for (JobRequest jobRequest : jobRequests) {
            Account findAccount = Global2.accountManager().getAccountFromJobExtras(jobRequest.getExtras());
            if (account.equals(findAccount)) {
                JobManager.instance().cancel(jobRequest.getJobId());
                LOGGER.debug("RevokedAuthTokenService:cancelJob", null);
                break;
            }
        }
    }

    public static void scheduleForAccount(@NonNull Account account) {
        // Cancelling first keeps at most one pending job per account from this method, and a
        // logged-in account ends with none scheduled.
        cancelJobForAccount(account);

        if (account.isLoggedIn()) {
            return;
        }

        JobRequest.Builder jobRequestBuilder = new JobRequest.Builder("RevokedAuthTokenJob");
        jobRequestBuilder.setExact(INITIAL_DELAY);
        jobRequestBuilder.setExtras(Global2.accountManager().addAccountToJobExtras(new PersistableBundleCompat(), account));
        jobRequestBuilder.build().schedule();

        LOGGER.info("Init RevokedAuthTokenService: " + INITIAL_DELAY + "ms", null);
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        Account account = Global2.accountManager().getAccountFromJobExtras(params.getExtras());

        // A missing account or one that logged back in needs no notification. The job cancels its
        // own request id and reports FAILURE.
        if (account == null || account.isLoggedIn()) { //user is already logged back in
            LOGGER.info("RevokedAuthTokenService: user is logged in", null);
            JobManager.instance().cancel(params.getId());
            return Result.FAILURE;
        } else { //show notification
            LOGGER.info("RevokedAuthTokenService: showing notification", null);

            // An empty failure message gets the generic revoked notification. "clientOutdated", in
            // any case, gets no notification, and any other message gets the error notification.
            String error = account.getInfo().getAuthFailureMsg();
            if (TextUtils.isEmpty(error)) {
                NotificationUtil.INSTANCE.showAuthRevokedNotification(getContext(), account);
            } else if (!error.equalsIgnoreCase("clientOutdated")) {
                LOGGER.info("RevokedAuthTokenService: showing notification with Error: " + error, null);
                NotificationUtil.INSTANCE.showAuthErrorNotification(getContext(), account);
            }
        }

        return Result.SUCCESS;
    }
}
