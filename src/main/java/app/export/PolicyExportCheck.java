/*
 * Allows an export while the trial policy reports it started and not expired for that format; the
 * context is only checked for null.
 */
package app.export;

import android.content.Context;

import java.util.Objects;

import app.trial.TrialPolicy;

public class PolicyExportCheck implements ExportCheck {

    private TrialPolicy policy;

    public PolicyExportCheck(Context context, TrialPolicy policy) {
        Objects.requireNonNull(context, "Context can not be null");
        this.policy = policy;
    }

    @Override
    public boolean isAllowed(ExportFormat format) {
        return policy.isStarted(format) && !policy.isExpired(format);
    }
}
