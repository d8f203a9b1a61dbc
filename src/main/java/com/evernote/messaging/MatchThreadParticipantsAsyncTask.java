package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.client.Account;

import java.util.List;

/**
 * Finds, off the UI thread, the ids of every chat thread whose other participants are exactly the
 * given ones, and hands the list (or the exception) to the listener on the UI thread.
 */
public class MatchThreadParticipantsAsyncTask extends AsyncTask<Void, Void, List<Long>> {

    private final Account account;
    private final List<ChatParticipant> participants;
    private final AsyncTaskListener listener;
    private Exception exception;

    public MatchThreadParticipantsAsyncTask(Account account, List<ChatParticipant> participants, AsyncTaskListener listener) {
        this.account = account;
        this.participants = participants;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStarted();
    }

    @Override
    protected List<Long> doInBackground(Void... voids) {
        try {
            return account.getMessageUtil().matchThreads(participants);
        } catch (Exception ex) {
            exception = ex;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Long> result) {
        listener.onCompleted(exception, result);
    }
}
