package app.trial;

import app.export.ExportFormat;

/**
 * Trial state queried and changed per export format.
 */
public interface TrialPolicy {
    /*Has trial expired for a particular format*/
    boolean isExpired(ExportFormat format);
    boolean canStartTrial(ExportFormat format);
    long remainingMillis(ExportFormat format);
    void startTrial(ExportFormat format);
    boolean isStarted(ExportFormat format);
}
