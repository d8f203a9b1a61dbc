/*
 * Keeps one trial period per account as an end time in the account's info object, where -1 means
 * no trial has started. Except for isPdf, each method ignores its format argument.
 */
package app.trial;

import app.export.ExportFormat;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;

public class AccountTrialPolicy implements TrialPolicy {
    private AccountInfo2 store;
    private int trialDays;


    public AccountTrialPolicy(Account account, int trialDays) {
        this.store = account.getInfo();
        this.trialDays = trialDays;
    }

    @Override
    public boolean isExpired(ExportFormat format) {
        long end = store.getTrialEndTime();
        // -1: trial was never started
        if (end == -1)
            return false;

        // Expired once the stored end time is earlier than now.
        return end < System.currentTimeMillis();
    }

    @Override
    public boolean canStartTrial(ExportFormat format) {
        return isStarted(ExportFormat.PDF) && !isExpired(ExportFormat.PDF);
    }

    @Override
    public long remainingMillis(ExportFormat format) {
        // Goes negative once the end time has passed.
        return store.getTrialEndTime() - System.currentTimeMillis();
    }

    @Override
    public void startTrial(ExportFormat format) {
        long now = System.currentTimeMillis();
        // The 24L makes the product a long: 14 days gives 1,209,600,000 ms, while int arithmetic
        // would overflow beyond about 24 days.
        long trial = trialDays * 24L * 60L * 60L * 1000L;
        store.setTrialEndTime(now + trial);
        store.setTrialStartTime(System.currentTimeMillis());
    }

    @Override
    public boolean isStarted(ExportFormat format) {
        return store.getTrialEndTime() != -1;
    }

    public boolean isPdf(ExportFormat format)
    {
        return format == ExportFormat.PDF;
    }
}
