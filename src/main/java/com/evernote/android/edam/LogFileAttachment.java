package com.evernote.android.edam;

import android.net.Uri;

import app.account.LogFile;

import com.evernote.client.Account;

/**
 * The log file of a bug report: the zipped logs on this device (uri), for the account that
 * reports, with its mime type (null: a zip).
 */
public class LogFileAttachment extends LogFile {
    private final Account account;
    private final String mimeType;
    private final Uri uri;

    public LogFileAttachment(Account account, String mimeType, Uri uri) {
        this.account = account;
        this.mimeType = mimeType;
        this.uri = uri;
    }

    public Account getAccount() {
        return account;
    }

    public String getMimeType() {
        return mimeType == null ? "application/zip" : mimeType;
    }

    public Uri getUri() {
        return uri;
    }
}
