/*
 * Loads the stored record for one linked notebook. When the owner's user id is zero, it fills the
 * id in from the service's public user info and writes it back to the local linked-notebooks
 * table. fetchLinkedNotebookInfo does this work and keeps its outcome in fields. executeAsync runs
 * it on an AsyncTask and passes the error and the record to the listener on the UI thread.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;
import app.account2.PublicUserInfo;

public class NoteLinkAsyncTask {
    protected static final Logger2 LOG = Logger2.forClass(NoteLinkAsyncTask.class);
    protected Account account;
    protected AsyncTaskListener <SharedNotebookRecord> callback;

    protected String linkedNotebookGuid;
    protected Exception lastException;
    protected SharedNotebookRecord linkedNotebookInfo;

    public NoteLinkAsyncTask (Account account,
                              String linkedNotebookGuid,
                              AsyncTaskListener<SharedNotebookRecord> callback) {
        // The callback may be null; every use below checks it first.
        if(account == null || linkedNotebookGuid == null) {
            throw new IllegalArgumentException();
        }
        this.account = account;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
    }

    public Void fetchLinkedNotebookInfo() {
        try {
            this.linkedNotebookInfo = this.account.notebookHelper().getLinkedNotebookInfo(this.linkedNotebookGuid);

            // Zero marks a missing owner id; a non-zero id skips the network lookup and the
            // database write.
            if (this.linkedNotebookInfo.ownerUserId == 0) {
                try {
                    PublicUserInfo sharedNotebookOwner = EvernoteService.getSession2(Evernote.getAppContext(), this.account.info())
                            .getPublicUserInfo(this.linkedNotebookInfo.linkedNotebook.getUsername());
                    // The in-memory record is updated even if the database update below matches no
                    // row.
                    this.linkedNotebookInfo.ownerUserId = sharedNotebookOwner.getUserId();

                    ContentValues values = new ContentValues();
                    values.put("user_id", this.linkedNotebookInfo.ownerUserId);
                    // Only the row whose guid equals this notebook's guid gets the new user_id;
                    // the number of rows changed is only logged.
                    int updatedRows = this.account.provider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid=?", new String[]{this.linkedNotebookGuid});
                    LOG.debug("getLinkedNotebookInfo: rows updated:" + updatedRows + " for notebook guid = " + this.linkedNotebookGuid, null);
                } catch (Exception e) {
                    LOG.error("getLinkedNotebookInfo guid:" + this.linkedNotebookGuid, e);
                }
            }

        } catch (Exception e) {
            // If loading the record throws, linkedNotebookInfo keeps its previous value, and the
            // error reaches the listener through getException or onCompleted.
            this.lastException = e;
        }
        return null;
    }

    public Exception getException() {
        return this.lastException;
    }

    public SharedNotebookRecord getLinkedNotebookInfo() {
        return this.linkedNotebookInfo;
    }

    public void executeAsync() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onCancelled() {
                    if (callback != null) {
                        callback.onStarted();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return fetchLinkedNotebookInfo();
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (callback != null) {
                        callback.onCompleted(lastException, linkedNotebookInfo);
                    }
                }
            }.execute();
        } catch (Exception e) {
            // A failure while creating or starting the task goes straight to the listener, with no
            // record.
            if (callback != null) {
                callback.onCompleted(e, null);
            }
        }
    }
}
