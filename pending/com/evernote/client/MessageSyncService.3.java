package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.codes.SendFailType;
import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.util.Global;
import exceptions.ClaimAlreadyLinkedException;
import exceptions.EdamUserException;
import exceptions.EvernoteApiException;
import exceptions.InvalidContactException;
import logging.Logger2;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.Message2;
import app.message.MessageStoreClient;
import message.ThreadCreateResult;
import app.message.ThreadDetails;
import app.message.ThreadRecipients;
import android.utils.ContextExtensionsKt;

public class MessageSyncService extends EvernoteJobIntentService {
    protected static final Logger2 LOG;
    private static final Object lock;
    long lastRunTime;
    private static final Handler mainHandler;

    public static void markOutboundMessageFailed(@NonNull Account account, long outboundMessageId, int attemptCount, @NonNull SendFailType sendFailType) {
        // Leaves sent_at untouched.
        updateOutboundMessageFailedState(account, outboundMessageId, attemptCount, sendFailType, false);
    }

    /**
     * Always stores the attempt count, attempt time and fail type. markSent additionally stamps
     * sent_at, so a message can be both sent and carry a fail type.
     */
    public static void updateOutboundMessageFailedState(@NonNull Account account, long outboundMessageId, int attemptCount, @NonNull SendFailType sendFailType, boolean markSent) {
        ContentValues contentValues = new ContentValues();
        if (markSent) {
            contentValues.put("sent_at", Long.valueOf(System.currentTimeMillis()));
        }
        contentValues.put("send_attempt_count", Integer.valueOf(attemptCount));
        contentValues.put("last_send_attempt", Long.valueOf(System.currentTimeMillis()));
        contentValues.put("fail_type", Integer.valueOf(sendFailType.getValue()));
        int updatedRows = account.providerWriter().update(Uri.withAppendedPath(ProviderUris.OutboundMessageUris.outboundMessagesUri, Long.toString(outboundMessageId, 0)), contentValues, null, null);
        // Exactly one row is expected. Zero or several rows are only logged, never thrown.
        if (updatedRows != 1) {
            LOG.error("updateOutboundMessageFailedState updated unexpected number of rows: " + updatedRows, null);
        }
    }

    /**
     * Moves every outbound message queued under the outbound thread onto the destination thread.
     * Clearing the outbound id means later queries by that id no longer find them.
     */
    private void relinkOutboundThread(@NonNull Account account, long outboundThreadId, long destinationThreadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("destination_message_thread_id", Long.valueOf(destinationThreadId));
        contentValues.putNull("outbound_message_thread_id");
        account.providerWriter().update(ProviderUris.OutboundMessageUris.outboundMessagesUri, contentValues, "outbound_message_thread_id=?", new String[]{"" + outboundThreadId});
    }

    public static void updateReadStatus(@NonNull Account account, long threadId, long messageId, int notifyMode) {
        boolean updated = true;
        try {
            ContentValues contentValues = new ContentValues();
            // The selection has two placeholders for messageId, so the order must stay: thread id,
            // then message id for the "<" test, then message id for the "<= max_message_id" test.
            String[] selectionArgs = {Long.toString(threadId), Long.toString(messageId), Long.toString(messageId)};
            contentValues.put("local_last_read_message_id", Long.valueOf(messageId));
            // Only moves the read marker forward and only up to the newest known message. For
            // example, with last_read 40 and max 50, messageId 45 updates the row, while messageId
            // 40 or 60 matches nothing and no broadcast is sent.
            int updatedRows = account.providerWriter().update(ProviderUris.MessageThreadUris.messageThreadsUri, contentValues, "(message_thread_id=?) AND ((last_read_message_id IS NULL) OR (last_read_message_id<?)) AND (?<=max_message_id)", selectionArgs);
            if (updatedRows > 0) {
                // Depending on the mode, the handler is notified right away or after a delay.
                int mappedMode = MessageSync.ordinalMap[notifyMode - 1];
                // notifyMode is treated as 1-based. Mapped values other than 2 or 3 post nothing
                // to the handler, but the broadcast below still goes out.
                if (mappedMode == 2) {
                    Handler handler = mainHandler;
                    handler.sendMessage(handler.obtainMessage(1, account));
                } else if (mappedMode == 3) {
                    Handler handler2 = mainHandler;
                    handler2.sendMessageDelayed(handler2.obtainMessage(1, account), 20000L);
                }
                if (updatedRows > 1) {
                    LOG.error("updateReadStatus updated more than one row ... " + updatedRows + " for (message_thread_id=?) AND ((last_read_message_id IS NULL) OR (last_read_message_id<?)) AND (?<=max_message_id) " + messageId, null);
                }
            } else {
                updated = false;
            }
        } catch (Exception e) {
            LOG.error("Error queuing message for updateReadStatus", e);
            updated = false;
        }
        // The broadcast is sent only when at least one row changed without an exception.
        if (updated) {
            Intent intent = new Intent("com.obnevio.action.THREAD_STATE_UPDATED");
            intent.putExtra("EXTRA_THREAD_ID", threadId);
            Global.accountManager().putAccountExtra(intent, account);
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
        }
    }

    /**
     * Records the mapping that findThreadForOutboundThread looks up by outbound id.
     */
    private void setOriginalOutboundThread(@NonNull Account account, long threadId, long outboundThreadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("original_outbound_thread_id", Long.valueOf(outboundThreadId));
        if (account.providerWriter().update(ProviderUris.MessageThreadUris.messageThreadsUri, contentValues, "message_thread_id=?", new String[]{"" + threadId}) != 1) {
            LOG.error("Wrong update count when updating message thread " + threadId + " to use original " + outboundThreadId, null);
        }
    }

    /**
     * Returns -1 when there is no outbound id, no cursor or no match. With several matches, the
     * first row wins.
     */
    private static long findThreadForOutboundThread(@NonNull Account account, long outboundThreadId) {
        long threadId = -1;
        if (outboundThreadId == -1) {
            return -1L;
        }
        // The lock is static, so lookups are serialized across all instances.
        synchronized (lock) {
            String[] selectionArgs = {"" + outboundThreadId};
            Cursor cursor = null;
            try {
                cursor = account.providerReader().query(ProviderUris.MessageThreadUris.messageThreadsUri, new String[]{"message_thread_id"}, "original_outbound_thread_id=?", selectionArgs, null);
                if (cursor == null) {
                    LOG.error("Can't get cursor for checkForThreadForOutboundThread", null);
                    return -1L;
                }
                if (cursor.moveToNext()) {
                    threadId = cursor.getLong(0);
                }
                return threadId;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Requires a session, a client, and either a thread id or a non-empty recipient list. Notebook
     * attachments are prepared before anything is sent.
     */
    private Message2 resolveMessageThread(@NonNull Account account, EvernoteSession evernoteSession, MessageStoreClient messageStoreClient, Message2 message, ThreadRecipients threadRecipients) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException, InvalidContactException {
        if (evernoteSession == null || messageStoreClient == null || !(threadRecipients.isSetMessageThreadId() || threadRecipients.isSetRecipients())) {
            throw new IllegalArgumentException("invalid parameters : session = " + evernoteSession + ", client = " + messageStoreClient + ", destination = " + threadRecipients);
        } else if (threadRecipients.isSetRecipients() && threadRecipients.getRecipients().size() < 1) {
            throw new IllegalArgumentException("invalid parameters : session = " + evernoteSession + ", client = " + messageStoreClient + ", destination = " + threadRecipients);
        } else {
            if (message.isSetAttachments()) {
                for (Attachment2 attachment : message.getAttachments()) {
                    if (attachment.getType() == AttachmentType.NOTEBOOK) {
                        account.notebooks().prepareNotebookAttachment(attachment.getGuid());
                    }
                }
            }
            // A thread id takes precedence over recipients when both are set, and the server's
            // returned message is used.
            if (threadRecipients.isSetMessageThreadId()) {
                message.setMessageThreadId(threadRecipients.getMessageThreadId());
                return messageStoreClient.sendMessage(evernoteSession.getAuthenticationToken(), message);
            }
            ThreadDetails threadDetails = new ThreadDetails();
            threadDetails.setMessage(message);
            threadDetails.setParticipants(threadRecipients.getRecipients());
            // More than one recipient makes a group thread.
            threadDetails.setGroupThread(threadRecipients.getRecipients().size() > 1);
            ThreadCreateResult result = messageStoreClient.createMessageThread(evernoteSession.getAuthenticationToken(), threadDetails);
            // For a new thread, the same message object is returned with ids from the create
            // result, and sentAt comes from the device clock.
            message.setMessageThreadId(result.getMessageThreadId());
            message.setId(result.getMessageId());
            message.setReshareMessage(false);
            message.setSenderId(account.getUserId());
            message.setSentAt(System.currentTimeMillis());
            return message;
        }
    }

    /**
     * A row counts as existing even when its original outbound id differs, because the mismatch is
     * only logged. A null cursor is treated as not existing.
     */
    private boolean doesThreadExist(@NonNull Account account, long threadId, long outboundThreadId) {
        boolean exists;
        Uri threadUri = Uri.withAppendedPath(ProviderUris.MessageThreadUris.messageThreadsUri, "" + threadId);
        String[] projection = {"original_outbound_thread_id"};
        Cursor cursor = null;
        try {
            cursor = account.providerReader().query(threadUri, projection, null, null, null);
            if (cursor == null) {
                LOG.error("Can't get cursor for doesThreadExist", null);
                exists = false;
            } else if (cursor.moveToNext()) {
                if (!cursor.isNull(0) && cursor.getLong(0) != outboundThreadId) {
                    LOG.error("doesThreadExist found thread " + threadId + " but with the an existing  outbound thread id " + cursor.getLong(0) + " and we have " + outboundThreadId, null);
                }
                exists = true;
            } else {
                exists = false;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return exists;
    }
}
