/*
 * Renames a message thread on the service in the background and reports a RenameResult to the
 * listener. doInBackground checks login, network, thread id and name presence in that order. It
 * then trims and validates the name and replaces a small set of disallowed characters with
 * underscores. Next it calls renameThread over a message store connection that is closed in
 * finally. Service failures are mapped to a result, and the exception is kept in lastException and
 * passed with the result to onCompleted.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import errors.ErrorCode;
import errors.EvernoteApiException;
import logging.Logger2;
import app.message.MessageStoreClient;

public class RenameThreadAsyncTask extends AsyncTask<Void, Void, RenameThreadAsyncTask.RenameResult>
{
    protected static final Logger2 LOG;
    private static final Pattern VALID_NAME_PATTERN;
    private static final Pattern INVALID_CHARS_PATTERN;
    private AsyncTaskListener callback;
    private Context appContext;
    private long threadId;
    private String newName;
    /**
     * Stays null unless the service call throws, so a validation error reaches the listener with a
     * null exception.
     */
    private Exception lastException;
    Account account;
    
    public RenameThreadAsyncTask(final Account account, final long threadId, final String newName, final AsyncTaskListener<RenameResult> callback) {
        this.threadId = threadId;
        this.newName = newName;
        this.appContext = Evernote.getAppContext();
        this.callback = callback;
        this.account = account;
    }
    
    /**
     * Length is counted in code points, so a name of 64 emoji, which is 128 chars, still passes.
     */
    private boolean isValid(final String s) {
        return s != null && s.codePointCount(0, s.length()) >= 1 && s.codePointCount(0, s.length()) <= 64 && RenameThreadAsyncTask.VALID_NAME_PATTERN.matcher(s).matches();
    }
    
    protected RenameResult doInBackground(final Void[] array) {
        RenameResult renameResult = RenameResult.SUCCESS;
        ClientHolder<MessageStoreClient> messageStoreSyncConnection = null;
        if (!this.account.isLoggedIn()) {
            return RenameResult.ERROR_NOT_LOGGED_IN;
        }
        if (NetworkUtils.isOffline(this.appContext)) {
            return RenameResult.ERROR_NO_NETWORK;
        }
        if (this.threadId < 0L) {
            return RenameResult.ERROR_INVALID_THREAD;
        }
        if (this.newName == null) {
            return RenameResult.ERROR_NO_NAME;
        }
        // Trimming comes first, so a name of only spaces ends as ERROR_NO_NAME rather than
        // ERROR_INVALID_NAME.
        this.newName = this.newName.trim();
        if (this.newName.isEmpty()) {
            return RenameResult.ERROR_NO_NAME;
        }
        if (!this.isValid(this.newName)) {
            return RenameResult.ERROR_INVALID_NAME;
        }
        final Matcher matcher = RenameThreadAsyncTask.INVALID_CHARS_PATTERN.matcher(this.newName);
        // Disallowed characters do not reject the name. Each one becomes an underscore and the
        // result turns to REPLACED_INVALID_CHARS, e.g. a<b is sent as a_b.
        if (matcher.find()) {
            this.newName = matcher.replaceAll("_");
            renameResult = RenameResult.REPLACED_INVALID_CHARS;
        }
        try {
            messageStoreSyncConnection = EvernoteService.forAccount(this.account).getMessageStoreSyncConnection();
            messageStoreSyncConnection.getClient().renameThread(this.account.info().getAuthToken(), this.threadId, this.newName);
        }
        catch (Exception lastException) {
            RenameThreadAsyncTask.LOG.error("Failed to rename thread", lastException);
            this.lastException = lastException;
            // The service rejected the threadName value itself, which the listener sees the same
            // way as a name that failed the local check.
            if (lastException instanceof EvernoteApiException && ((EvernoteApiException) lastException).getErrorCode() == ErrorCode.BAD_DATA_FORMAT && "threadName".equals(((EvernoteApiException) lastException).getParameter())) {
                return RenameResult.ERROR_INVALID_NAME;
            }
            // Network is checked again here because it may have dropped after the check at the
            // start.
            if (lastException instanceof TException && NetworkUtils.isOffline(Evernote.getAppContext())) {
                return RenameResult.ERROR_NO_NETWORK;
            }
            return RenameResult.ERROR_UNKNOWN;
        }
        finally {
            // Runs on success and on every failure return, so the connection is never left open.
            if (messageStoreSyncConnection != null) {
                messageStoreSyncConnection.close();
            }
        }
        return renameResult;
    }
    
    protected void onPostExecute(final RenameResult renameResult) {
        // With no callback the result is dropped.
        if (this.callback == null) {
            return;
        }
        this.callback.onCompleted(this.lastException, renameResult);
    }
    
    static {
        LOG = Logger2.forClass(RenameThreadAsyncTask.class);
        // The first and last characters may be neither control characters nor any separator. The
        // characters between them may include spaces but no line separators, paragraph separators
        // or controls. The optional group allows 2 to 64 characters, and a single character
        // matches by itself.
        VALID_NAME_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,62}[^\\p{Cc}\\p{Z}])?$");
        // Matches the characters [ ] ' " \ < and >, each of which doInBackground replaces with an
        // underscore.
        INVALID_CHARS_PATTERN = Pattern.compile("[\\['\"\\\\\\<\\>\\]]");
    }
    
    public enum RenameResult
    {
        SUCCESS, 
        REPLACED_INVALID_CHARS, 
        ERROR_NOT_LOGGED_IN, 
        ERROR_INVALID_NAME, 
        ERROR_NO_NETWORK, 
        ERROR_INVALID_THREAD, 
        ERROR_UNKNOWN, 
        ERROR_NO_NAME;
    }
}
