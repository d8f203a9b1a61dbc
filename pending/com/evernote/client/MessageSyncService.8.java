package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;
import android.utils.ContextExtensionsKt;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.provider.ProviderQueryHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import app.account.Contact2;
import app.account.ContactType;
import edam.ClaimAlreadyLinkedException;
import edam.EdamUserException;
import edam.ErrorCode;
import edam.EvernoteApiException;
import edam.InvalidContactException;
import logging.Logger2;
import app.message.Message2;
import app.message.MessageStoreClient;
import app.message.ThreadRecipients;
import app.codes.SendFailType;
import app.codes.ThreadFailState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Job service that sends queued outbound messages and reports the ones that keep failing with a
 * broadcast.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 LOG;
    private static final long[] retryDelays;
    public static final long MAX_SEND_AGE_MILLIS;
    private static final long[] syncDelays;
    private static final Object LOCK;

    long lastRunTime;
    private boolean syncInProgress;

    public static class SyncException extends Exception {
        public SyncException(String string) {
            super(string);
        }
    }

    protected interface IdRangeFunction {
        long apply(long maxRequest, long maxPossible) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException;
    }

    /**
     * Collects what one send pass touched, so the caller can tell whether a follow-up sync is
     * needed.
     */
    private static class PendingChanges {

        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> deletedNoteIds = new HashSet<>();
        public boolean failed = false;

        public boolean hasChanges() {
            return threadIds.size() > 0 || deletedNoteIds.size() > 0;
        }
    }

    /**
     * Sends every queued message for one local thread, or for messages with no thread when
     * threadId is -1, oldest id first. Each row is tried once per pass, and a failure on one row
     * does not stop the others.
     */
    private void sendPendingMessages(@NonNull Account account, EvernoteSession session, MessageStoreClient mc, long _threadId, PendingChanges _pendingChanges)
            throws Exception {
        long threadId = _threadId;

        String selection;
        String[] selectionArgs;

        // Only rows with fewer than 20 attempts and fail_type 0 are picked up. Rows given a
        // non-zero fail type are never retried here.
        if (threadId != -1L) {
            selection = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
            selectionArgs = new String[]{threadId + "", Long.toString(20)};
        } else {
            selection = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
            selectionArgs = new String[]{Long.toString(20)};
        }

        final ArrayList<Pair<Long, Long>> failedMessageIds = new ArrayList<Pair<Long, Long>>();
        Cursor cursor = null;

        try {
            ProviderQueryHelper providerQueryHelper = account.getDataProvider();
            // Rows are ordered by id, so a thread created by the first message is reused by the
            // messages queued after it.
            cursor = providerQueryHelper.query(ProviderUris.OutboundMessageUris.CONTENT_URI,
                    new String[] {
                            "id",
                            "destination_message_thread_id",
                            "sent_at",
                            "message_body",
                            "send_attempt_count",
                            "fail_type",
                            "reshare_message"
                    },
                    selection, selectionArgs, "id");

            if (cursor == null) {
                LOG.warn("Cannot get outbound messages cursor");
                return;
            }

            // Declared outside the loop on purpose: once a row has a destination thread, later
            // rows with a null destination go to that same thread instead of loading recipients
            // again.
            long destinationThreadId = -1;

            while (cursor.moveToNext()) {
                final long outboundMessageId = cursor.getLong(0);
                Message2 message = new Message2();
                ThreadRecipients threadRecipients = new ThreadRecipients();

                if (!cursor.isNull(1)) {
                    destinationThreadId = cursor.getLong(1);
                    threadRecipients.setMessageThreadId(destinationThreadId);
                } else {
                    if (destinationThreadId == -1) {
                        loadRecipients(account, threadRecipients, threadId);
                    } else {
                        threadRecipients.setMessageThreadId(destinationThreadId);
                    }
                }

                message.setBody(cursor.getString(3));
                final int sendAttemptCount = cursor.getInt(4);

                SendFailType failType = SendFailType.NONE;
                Context context = getApplicationContext();
                boolean sent = false;

                try {
                    // Recorded before the send is attempted, so a thread is reported as touched
                    // even when its send fails.
                    if (destinationThreadId != -1) {
                        _pendingChanges.threadIds.add(destinationThreadId);
                    }
                    if (threadId != -1) {
                        _pendingChanges.deletedNoteIds.add(threadId);
                    }

                    shareAttachments(account, message, outboundMessageId, threadRecipients);

                    if (Global2.features().isInternalBuild()) {
                        if (com.evernote.Pref.Test.SIMULATE_SEND_FAILURE.getValue()) {
                            throw new EvernoteApiException(ErrorCode.BAD_DATA_FORMAT);
                        }
                    }

                    // The current user is removed from the recipient list. What is left must
                    // contain at least one other contact and no more than 49. For example, 50
                    // remaining recipients is rejected.
                    if (threadRecipients.isSetRecipients()) {
                        ListIterator<Contact2> recipients = threadRecipients.getRecipients().listIterator();
                        boolean stillHaveOtherRecipient = false;
                        while (recipients.hasNext()) {
                            Contact2 current = recipients.next();
                            ContactType t = current.getType();
                            String id = current.getId();

                            if (!account.getMessagingHelper().isCurrentUser(id, t)) {
                                stillHaveOtherRecipient = true;
                            } else {
                                recipients.remove();
                            }
                        }

                        boolean shouldError = false;
                        int TEMP_MAX_NUM_RECIPIENTS_FOR_GROUP_MESSAGE = 49;
                        if (!stillHaveOtherRecipient) {
                            // thread can't have you as the only recipient
                            LOG.info("You can't start a thread with yourself");
                            shouldError = true;
                        } else if (threadRecipients.getRecipients().size() > TEMP_MAX_NUM_RECIPIENTS_FOR_GROUP_MESSAGE) {
                            // If too many recipients, then error
                            LOG.warn("Had " + threadRecipients.getRecipients().size() + " recipients which is too many");
                            shouldError = true;
                        }

                        if (shouldError) {
                            // Thrown with parameter "destination.recipients", so the
                            // EvernoteApiException handler below takes its recipients branch.
                            EvernoteApiException invalidContactException = new EvernoteApiException(ErrorCode.BAD_DATA_FORMAT);
                            invalidContactException.setParameter("destination.recipients");
                            ErrorReporter.report(invalidContactException);

                            throw invalidContactException;
                        }
                    }

                    // A value of 1 in the reshare_message column marks a reshare.
                    message.setReshareMessage(cursor.getInt(6) == 1);
                    boolean isReshare = message.isReshareMessage();
                    // For a reshare into a known thread, the body is dropped and attachments and
                    // destination identities come from that thread. completeReshare runs only
                    // after resolveMessageThread returns without throwing.
                    if (isReshare && destinationThreadId != -1L) {
                        message.setBody(null);
                        account.getMessageUtil()
                                .prepareReshare(context, destinationThreadId);
                        message.setAttachments(account.getMessageUtil()
                                .getAttachments(destinationThreadId));
                        message.setDestinationIdentityIds(
                                account.getMessageUtil()
                                        .getDestinationIdentityIds(destinationThreadId));
                    }

                    Message2 resolvedMessage = resolveMessageThread(account, session, mc, message, threadRecipients);

                    if (message.isReshareMessage() && destinationThreadId != -1L) {
                        account.getMessageUtil()
                                .completeReshare(destinationThreadId);
                    }

                    // The first message of a new local thread learns its server thread here. The
                    // local thread is linked to it, and later rows in this pass are sent to that
                    // server thread.
                    if (threadId != -1 && destinationThreadId == -1L) {
                        destinationThreadId = resolvedMessage.getMessageThreadId();

                        boolean hasMultipleContacts = threadRecipients.isSetRecipients()
                                && threadRecipients.getRecipients().size() > 1;
                        linkThreads(account, destinationThreadId, threadId, hasMultipleContacts);
                    }

                    if (processMessage(account, resolvedMessage).needsSync) {
                        _pendingChanges.failed = true;
                    }
                    // Set before the outbound row is deleted. If the delete throws, the finally
                    // block does not count this as a failed attempt.
                    sent = true;

                    account.getSettings().syncPreference.getValue().booleanValue();
                    deleteOutboundMessage(account, outboundMessageId);
                } catch (InvalidContactException e) {
                    LOG.error("Error sending message to new thread because of invalid contacts: " + e.getParameter(), e);
                    try {
                        updateOutboundFailType(account, threadId, ThreadFailState.CONTACTS);
                    } catch (Exception ee) {
                        LOG.error("Error updating thread as failed", ee);
                    }
                    failType = SendFailType.CONTACT;
                } catch (EvernoteApiException e) {
                    String param = e.getParameter();
                    ErrorCode errorCode = e.getErrorCode();
                    if (errorCode == ErrorCode.BAD_DATA_FORMAT) {
                        LOG.warn("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + param);
                        if ("destination.recipients".equalsIgnoreCase(param)) {
                            if (threadRecipients.isSetMessageThreadId()) {
                                String extraMessage = new StringBuilder().append("Destination thread id: ")
                                        .append(threadRecipients.getMessageThreadId()).toString();
                                ErrorReporter.report(new SyncException(extraMessage));
                            } else {
                                List<Contact2> r = threadRecipients.getRecipients();
                                String regardingRecipients;
                                if (r == null) {
                                    regardingRecipients = "Recipients is null";
                                } else if (r.size() == 0) {
                                    regardingRecipients = "Has no recipients";
                                } else if (r.size() > 49) {
                                    regardingRecipients = "Too many recipients: " + r.size();
                                } else {
                                    regardingRecipients = null;
                                }
                                ErrorReporter.report(new SyncException(regardingRecipients));
                                updateOutboundFailType(account, threadId, ThreadFailState.CONTACTS);
                            }
                        } else {
                            LOG.warn("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + param);
                        }
                    }

                    // An existing private thread leaves the fail type at NONE, so the row is still
                    // picked up by later passes. Any other API error sets UNKNOWN, which removes
                    // the row from the query. EdamUserException and other exceptions also leave
                    // NONE and are retried.
                    if (errorCode == ErrorCode.TOO_MANY && "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(param)) {
                        failType = SendFailType.NONE;
                    } else {
                        failType = SendFailType.UNKNOWN;
                    }
                } catch (EdamUserException e) {
                    ErrorCode errorCode = e.getErrorCode();
                    LOG.warn("EDAMSystemException: " + (errorCode == null ? null : errorCode.name()));
                } catch (Exception e) {
                    LOG.error("Error sending message: ", e);
                } finally {
                    // A message that was not sent gets its attempt recorded and may be reported as failed
                    if (!sent) {
                        // Stores the incremented attempt count. Once it reaches 20, the row no
                        // longer matches the query.
                        markOutboundMessageFailed(account, outboundMessageId, sendAttemptCount + 1, failType);
                        final long[] delays = retryDelays;
                        // lastRunTime ends up as the smallest retry delay among this pass's
                        // failures. The delay is indexed by the attempt count before the
                        // increment, and counts past the end of the table leave lastRunTime
                        // unchanged.
                        if (sendAttemptCount < delays.length && delays[sendAttemptCount] < lastRunTime) {
                            lastRunTime = delays[sendAttemptCount];
                        }

                        // A message is reported as failed once it is older than
                        // MAX_SEND_AGE_MILLIS or has 20 or more attempts.
                        if (System.currentTimeMillis() - message.getSentAt() >= MAX_SEND_AGE_MILLIS || sendAttemptCount >= 20) {
                            Long destinationThreadIdLong = message.isSetMessageThreadId() ? message.getMessageThreadId() : -1L;
                            Long outboundMessageIdLong = message.getId();
                            failedMessageIds.add(new Pair<>(destinationThreadIdLong, outboundMessageIdLong));
                        }
                    }
                }
            }
        } finally {
            // Close errors are ignored so the failure broadcast below still goes out.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }

            // The two arrays are parallel: index i pairs a thread id (-1 when there is none) with
            // its message id.
            if (!failedMessageIds.isEmpty()) {
                long[] threadIds = new long[failedMessageIds.size()];
                long[] messageIds = new long[failedMessageIds.size()];

                int index = 0;
                for (final Pair<Long, Long> pair : failedMessageIds) {
                    threadIds[index] = pair.first;
                    messageIds[index] = pair.second;
                    ++index;
                }

                final Intent failedIntent = new Intent("com.obnevio.action.MESSAGE_SENDING_FAILED");
                failedIntent.putExtra("EXTRA_THREAD_IDS", threadIds);
                failedIntent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
                Global2.accountManager().putAccountInfo(failedIntent, account);
                ContextExtensionsKt.sendEvernoteBroadcast(this, failedIntent);
            }
        }
    }
}
