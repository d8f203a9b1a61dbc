/*
 * Answers trial questions for an export format by handing each call to the first policy whose
 * isPdf accepts the format. Starting a trial also records an analytics event. The array holds a
 * single account policy, so only PDF is covered. Other formats get the fallback answers: expired,
 * cannot start, zero remaining, and not started.
 */
package app.trial;

import android.content.Context;

import app.export.ExportFormat;

import com.evernote.client.Account;

import tracking.AnalyticsEvent;
import tracking.MarkupTracker;

public class TrialManager implements TrialPolicy {
    private AccountTrialPolicy[] policies;
    private MarkupTracker tracker;

    public TrialManager(Account account, Context context, int trialDays) {
        policies = new AccountTrialPolicy[]{
                new AccountTrialPolicy(account, trialDays)
        };
        tracker = new MarkupTracker(context, "ExampleAndroid");
    }

    @Override
    public boolean isExpired(ExportFormat format) {
        // The first matching policy answers and the loop returns at once.
        for (AccountTrialPolicy policy : policies) {
            if(policy.isPdf(format))
                return policy.isExpired(format);
        }

        //if we have no policy that covers a format, we deny it
        return true;
    }

    @Override
    public boolean canStartTrial(ExportFormat format) {
        for (AccountTrialPolicy policy : policies) {
            if(policy.isPdf(format))
                return policy.canStartTrial(format);
        }
        //repressive by default
        return false;
    }


    @Override
    public long remainingMillis(ExportFormat format) {
        for (AccountTrialPolicy policy : policies) {
            if(policy.isPdf(format))
                return policy.remainingMillis(format);
        }
        // Fallback for a format no policy accepts.
        return 0;
    }

    @Override
    public void startTrial(ExportFormat format) {
        // The event is sent on every call before the loop, even for a format no policy accepts, in
        // which case no trial is started.
        tracker.track(new AnalyticsEvent("pdf", "pdf_trial", "started", 0L));
        for (AccountTrialPolicy policy : policies) {
            if(policy.isPdf(format))
                policy.startTrial(format);
        }


    }

    @Override
    public boolean isStarted(ExportFormat format) {
        // Only the PDF policy can report a started trial.
        for (AccountTrialPolicy policy : policies) {
            if(policy.isPdf(format))
                return policy.isStarted(format);
        }

        return false;
    }


}
