package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.RemoteInput;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.provider.ProviderQueryHelper;
import com.evernote.publicinterface.PublicContract;
import com.evernote.thrift.TException;
import com.evernote.util.Global2;
import exceptions.ClaimAlreadyLinkedException;
import exceptions.EdamUserException;
import exceptions.EvernoteApiException;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import app.message.Attachment2;
import app.message.Message2;
import app.message.MessageStoreClient;
import app.message.SyncChunk;
import app.message.ThreadRecipients;
import app.promo.SyncChunkRequest;
import app.codes.ThreadFailState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Syncs chat messages with the message store.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 LOG;

    public static final int NO_FLAGS;

    /**
     * Static, so the value outlives a single service instance and is shared across work items in
     * the same process.
     */
    protected static long maxMessageId = 0;
    long lastRunTime = 0;

    private static final long[] RETRY_INTERVALS;

    private boolean syncInProgress;

    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }

    public static class SyncException extends Exception {
        public SyncException(String msg) {
            super(msg);
        }
    }

    public static class AttachmentInfo extends Attachment2 {
        /**
         * Starts at -1 until a value is assigned.
         */
        public int privilege = -1;

    }

    protected interface IdRangeFunction {
        public long apply(long minId, long batchSize) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException;
    }

    private static class PendingChanges {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> deletedNoteIds = new HashSet<>();
        public boolean failed = false;

        /**
         * The failed flag is not counted as a change.
         */
        public boolean hasChanges() {
            return threadIds.size() > 0 || deletedNoteIds.size() > 0;
        }
    }

    private void retryFailedMessages(@NonNull Account account, EvernoteSession session,
                                     MessageStoreClient com, PendingChanges changes) throws Exception {
        Cursor cursor = null;
        try {
            ProviderQueryHelper dataProvider = account.getDataProvider();
            Uri failedMessagesUri = PublicContract.OutboundThreadUris.CONTENT_URI;
            // Rows come back ordered by id, so sendPendingMessages runs per thread in ascending id
            // order.
            cursor = dataProvider.query(failedMessagesUri, new String[]{"id"},
                    "fail_type=?",
                    new String[]{Integer.toString(ThreadFailState.NONE.getValue())},
                    "id");

            if (cursor == null) {
                LOG.warn("Null cursor returned from query of " + failedMessagesUri, null);
            }

            // The null check in the loop lets a null cursor fall through to the final call after
            // the warning.
            while (cursor != null && cursor.moveToNext()) {
                sendPendingMessages(account, session, com, cursor.getLong(0), changes);
            }
        } finally {
            // Close errors are swallowed so they can't mask an exception from the query or the
            // sends.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // Throw this one away
                }
            }
        }

        // Always runs once more with -1 after the per-row calls, even when the cursor was null or
        // empty.
        sendPendingMessages(account, session, com, -1, changes);
    }

    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {
        public static final int DEFAULT_FLAG;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns without doing anything when the intent or its EXTRA_INTENT extra is absent.
            if (intent == null) {
                return;
            }
            final Intent msgSyncIntent = intent.getParcelableExtra("EXTRA_INTENT");
            if (msgSyncIntent == null) {
                LOG.warn("Intent didn't contain the service intent", null);
                return;
            }
            final int flags = MessageSyncService.NO_FLAGS;
        }

        static {
            DEFAULT_FLAG = 0;
        }
    }

    @Override
    protected void onHandleWork(@NonNull final Intent _receivedIntent) {
        final String action = _receivedIntent.getAction();
        final AccountManager am = Global2.accountManager();
        Account account = am.getAccountFromIntent(_receivedIntent);
        if (account == null) {
            account = am.getActiveAccount();
        }
        // Reset for every work item; it is set true only on the paths that call schedulePollSync.
        syncInProgress = false;


        // An intent with no action is handled like a poll sync.
        if (action == null) {
            syncInProgress = true;
            schedulePollSync(account, _receivedIntent);
        } else {
            switch (action) {
                case "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SYNC_ACTION":
                    syncInProgress = true;
                    schedulePollSync(account, _receivedIntent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION":
                    // A missing extra falls back to 0.
                    final int localNotificationId = _receivedIntent.getIntExtra("EXTRA_LOCAL_NOTIFICATION_ID", 0);
                    try {
                        final SyncChunkRequest notification =
                                PushMessageProcessor.getInstance().takePendingNotification(localNotificationId);

                        if (notification == null) {
                            LOG.warn("processPushSyncNotification - MessageNotification was null", null);
                            return;
                        }
                        final SyncChunk syncChunk = notification.getSyncChunk();

                        if (syncChunk == null) {
                            LOG.warn("processPushSyncNotification - MessageNotification had no sync chunk", null);
                            return;
                        }

                        // Remember the highest message id seen so far
                        if (syncChunk.isSetMessages()) {
                            final List<Message2> messages = syncChunk.getMessages();
                            if (messages != null && !messages.isEmpty()) {
                                // Only the first message in the chunk is compared, and
                                // maxMessageId only ever grows here.
                                long messageId = messages.get(0).getId();
                                if (messageId > maxMessageId) {
                                    maxMessageId = messageId;
                                }
                            }
                        }
                        // Staleness check: if the local max event id already reaches the chunk's
                        // max, the chunk adds nothing and is dropped. With a local max of 15 and a
                        // chunk max of 15, nothing is applied.
                        final long maxEvent = SyncCounter.getMaxEventId(account);
                        if (maxEvent >= syncChunk.getChunkMaxEventId()) {
                            LOG.warn("processPushSyncNotification - Already had changes", null);
                            return;
                        }

                        // A push chunk applies only when it continues exactly from the local
                        // state. With a local max of 10 and a previous id of 10, the chunk is
                        // applied; with 8 and 10, events 9–10 are missing, so a full sync runs
                        // instead.
                        if (maxEvent != notification.getPreviousEventId()) {
                            LOG.warn("processPushSyncNotification - have missed changes, should just sync", null);
                            startSync(account);
                            return;
                        }

                        ArrayList<Pair<Long, Long>> ids = new ArrayList<>();
                        // ids is filled through applySyncChunk and then handed to putIdExtras for
                        // the broadcast.
                        final SyncResult result = applySyncChunk(account, syncChunk, ids);
                        LOG.info("Processed push sync chunk successfully - hadChanges: " + result.changed
                                + " hadNewMessages: " + result.hadNewMessages, null);

                        // The done broadcast goes out only when the chunk changed something.
                        if (result.changed) {
                            Intent intent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");
                            intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", result.hasNewAttachments);
                            intent.putExtra("EXTRA_HAS_NEW_IDENTITIES", result.hasNewIdentities);
                            putIdExtras(intent, account, ids);
                            ContextExtensionsKt.sendEvernoteBroadcast(this, intent);
                        }
                    } catch (final Exception e) {
                        LOG.warn("Error processing sync chunk", e);
                    }
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION":
                    syncInProgress = true;
                    schedulePollSync(account, _receivedIntent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION":
                    syncInProgress = true;
                    schedulePollSync(account, _receivedIntent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION":
                    ClientHolder connection = null;
                    try {
                        // Without valid credentials, nothing is sent. The break still runs the
                        // finally block, where connection is null.
                        if (!account.hasValidCredentials()) {
                            break;
                        }

                        final EvernoteSession session = EvernoteService.getSession2(getApplicationContext(),
                                account.getSession());
                        connection = session.getMessageStoreSyncConnection();
                        final MessageStoreClient messageStoreClient = (MessageStoreClient) connection.getClient();
                        if (messageStoreClient == null) {
                            LOG.warn("Cannot get message store client", null);
                            break;
                        }

                        // Delete status is sent before read status.
                        sendDeleteStatus(account, session, messageStoreClient);
                        sendReadStatus(account, session, messageStoreClient);
                    } catch (final EvernoteApiException e) {
                        LOG.warn("", e);
                    } catch (final EdamUserException e) {
                        LOG.warn("", e);
                    } catch (final TException e) {
                        LOG.warn("", e);
                    } catch (ClaimAlreadyLinkedException e) {
                        LOG.warn("", e);
                    } catch (final Exception e) {
                        LOG.warn("Unexpected error syncing messages", e);
                    } finally {
                        // The connection is closed on every exit path, including the breaks above.
                        // Close errors are dropped so they don't replace the earlier outcome.
                        if (connection != null) {
                            try {
                                connection.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION":
                    final Bundle results = RemoteInput.getResultsFromIntent(_receivedIntent);
                    if (results == null) {
                        break;
                    }
                    final CharSequence reply = results.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
                    final long threadId = _receivedIntent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1);
                    // -1 is the default when no thread id extra is present. An absent or empty
                    // reply is not queued.
                    if (threadId == -1 || reply == null || reply.length() == 0) {
                        break;
                    }
                    Message2 msg = new Message2();
                    // The reply text is appended as given between the msg tags.
                    msg.setBody(new StringBuilder().append("<msg>").append(reply).append("</msg>").toString());
                    ThreadRecipients tspec = new ThreadRecipients();
                    tspec.setMessageThreadId(threadId);
                    queueMessageWithSpec(account, msg, tspec);
                    break;
                default:
                    android.support.v4.media.d_2.k("Unknown action: ", action, LOG, null);
            }
        }
    }

}
