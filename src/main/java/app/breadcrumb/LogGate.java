/*
 * Routes log lines through AccountFeatures.logError only in public builds; in other builds
 * logMessage drops the line and logTagged writes the message at debug level instead.
 */
package app.breadcrumb;

import com.evernote.Evernote;

import app.draft.AccountFeatures;

import logging.Logger2;

public class LogGate {
    private static final boolean suppressLogs;
    static {
        suppressLogs = !Evernote.isPublicBuild();
    }

    public static void logMessage(Logger2 log, String line) {
        if (suppressLogs) {
            return;
        }
        AccountFeatures.logError("", line, log, null);
    }

    /**
     * In a public build only the tag is forwarded to logMessage; the message text is used only in
     * the suppressed branch.
     */
    public static void logTagged(Logger2 log, String tag, String message) {
        if (suppressLogs) {
            log.debug(message, null);
        } else {
            logMessage(log, tag + "");
        }
    }
}
