package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.client.Account;

import java.util.List;

import logging.Logger2;

/**
 * Looks up, off the UI thread, the chat thread and the pending (outbound) thread that have exactly
 * the given participants. -1 in threadId or linkedThreadId means none was found.
 */
public class FindThreadTask extends AsyncTask<Void, Void, Void> {

    public static final Logger2 LOGGER = new Logger2(FindThreadTask.class.getSimpleName(), null);

    protected final Account account;
    protected final List<ChatParticipant> participants;
    protected long threadId = -1;
    protected long linkedThreadId = -1;

    protected FindThreadTask(Account account, List<ChatParticipant> participants) {
        this.account = account;
        this.participants = participants;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FindResult result = account.getMessageUtil().findThread(participants);
        threadId = result.threadId;
        linkedThreadId = result.linkedThreadId;
        return null;
    }

    /** The thread and the pending thread found for a participant list. */
    public static class FindResult {
        public final long threadId;
        public final long linkedThreadId;

        public FindResult(long threadId, long linkedThreadId) {
            this.threadId = threadId;
            this.linkedThreadId = linkedThreadId;
        }
    }
}
