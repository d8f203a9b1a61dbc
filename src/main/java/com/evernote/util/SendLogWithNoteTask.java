/*
 * Log task whose background step appends the diagnostics text plus two line separators to the
 * inherited logBuilder. It then passes the account, the whole builder text, the note title and the
 * attachments flag to DiagnosticsReporter.zipEnmlLogs and returns the file it produces.
 */
package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.ui.ActivityExitable;

import java.io.File;

/**
 * Log task that builds the log file together with a note title for the given account.
 */
public class SendLogWithNoteTask extends SendLogTask {

    protected String noteTitle;
    protected boolean includeAttachments;
    protected Account account;

    public SendLogWithNoteTask(Account account, ActivityExitable host, String noteTitle, boolean includeAttachments) {
        super(host);
        this.noteTitle = noteTitle;
        this.includeAttachments = includeAttachments;
        this.account = account;
    }

    @Override
    protected File doInBackgroundInternal() {
        logBuilder.append(DiagnosticsReporter.buildLogText(context, true)).append(DiagnosticsReporter.lineSeparator).append(DiagnosticsReporter.lineSeparator);
        return DiagnosticsReporter.zipEnmlLogs(account, context, logBuilder.toString(), noteTitle, includeAttachments);
    }
}
