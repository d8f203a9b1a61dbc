/*
 * Keeps an account's local messaging tables in step with a remote message store, running as a
 * queued job service whose onHandleWork dispatches on the intent action. A full sync (runSync)
 * first pushes pending block changes and queued outbound messages. It then pulls sync chunks after
 * the stored max event id and writes their threads, identities, messages, thread changes and
 * deletions through applySyncChunk, and finally uploads local read and delete markers. Static
 * entry points such as queueMessageWithSpec write outbound rows into the provider and enqueue a
 * send action, which runs the same sync. Retry and poll timing is chosen per run through
 * lastRunTime and the account's polling flags and handed to scheduled jobs, and results reach
 * listeners as broadcasts.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.utils.ContextExtensionsKt;
import androidx.annotation.NonNull;
import androidx.core.app.RemoteInput;
import app.account.Contact2;
import app.account.ContactConnection;
import app.account.ContactType;
import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;
import app.account.SharedNote;
import app.codes.SendFailType;
import app.codes.ThreadFailState;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.ChangeType;
import app.message.Message2;
import app.message.MessageChange;
import app.message.MessageStoreClient;
import app.message.MessageThread;
import app.message.SyncChunk;
import app.message.SyncChunkFilter;
import app.message.ThreadDetails;
import app.message.ThreadRecipients;
import app.message.ThreadSummary;
import app.promo.SyncChunkRequest;
import app.search.NoteStoreClient;
import app.search.ShareTemplate;
import app.account.SyncState;
import app.syvotro.NoteSyncManager;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.job.JobRequest.Builder;
import com.evernote.android.job.JobRequest.NetworkType;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.messaging.ThreadMessage;
import com.evernote.provider.ProviderQueryHelper;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.publicinterface.ProviderUris.MessageThreadUris;
import com.evernote.publicinterface.ProviderUris.OutboundMessageUris;
import com.evernote.publicinterface.ProviderUris.OutboundThreadUris;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.obnevio.profile.db.ProfileDatabaseTasks;
import errors.ClaimAlreadyLinkedException;
import errors.ErrorCode;
import errors.EdamUserException;
import errors.EvernoteApiException;
import app.error.InvalidContactException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging.Logger2;
import message.ThreadCreateResult;
import notes.NoteLinks;
import org.json.JSONArray;
import query.Converter;
import com.evernote.provider.DataQueries;

public class MessageSyncService extends EvernoteJobIntentService {

    /**
     * Highest id of the first message seen in a pushed sync chunk; only the push notification
     * branch of onHandleWork raises it, and being static it is shared by every instance.
     */
    protected static long maxMessageId;
    public static final int NO_FLAGS = 0;
    protected static final Logger2 LOG = new Logger2("MessageSyncService", null);
    /**
     * Send retry delays in seconds, indexed by an outbound message's send_attempt_count before the
     * failure: 15, 30, 60, 600 and 1200, filled by the static block below.
     */
    private static final long[] BACKOFF_SECONDS;
    public static final long ONE_MINUTE_MILLIS;
    private static final long[] SHORT_DELAYS;
    private static final long[] LONG_DELAYS;
    /**
     * Shared by findThreadForOutboundThread and linkThreads through the lock alias, so a thread
     * lookup and a relink do not interleave.
     */
    private static final Object SYNC_LOCK;
    /**
     * Serializes insertOutboundMessage's matching of recipients to a thread and its creation of
     * outbound rows, through the STATE_LOCK alias.
     */
    private static final Object UPDATE_LOCK;
    /**
     * Main-thread handler that turns read-status requests from updateReadStatus into a
     * SEND_THREAD_UPDATES_ACTION job.
     */
    private static final Handler HANDLER;
    long serverMaxEventId;
    private boolean syncRequested;

    static {
        // Backoff table for send retries; index i is used after a failure at attempt count i, so
        // the third failure (count 2) waits 60 seconds, one minute converted to seconds.
        long[] delays = new long[5];
        delays[0] = 15L;
        delays[1] = 30L;
        TimeUnit unit = TimeUnit.MINUTES;
        delays[2] = unit.toSeconds(1L);
        delays[3] = unit.toSeconds(10L);
        delays[4] = unit.toSeconds(20L);
        BACKOFF_SECONDS = delays;
        int minuteMillis = TimeUtils.MILLIS_PER_MINUTE;
        ONE_MINUTE_MILLIS = 60000;
        // Poll intervals in seconds used while threads are active; nine entries, so fast polling
        // stops after the ninth scheduled poll.
        SHORT_DELAYS = new long[]{15L, 15L, 15L, 15L, 30L, 30L, 60L, 60L, 60L};
        // Longer poll schedule of twenty entries ending in eight ten-minute polls;
        // schedulePollSync picks it when activity looks stale.
        LONG_DELAYS = new long[]{15L, 15L, 15L, 15L, 30L, 30L, 60L, 60L, 120L, 120L, 120L, 120L, 600L, 600L, 600L, 600L, 600L,
                600L, 600L, 600L};
        SYNC_LOCK = new Object();
        UPDATE_LOCK = new Object();
        // Runs on the main looper; for what 1 it starts SEND_THREAD_UPDATES_ACTION for the account
        // carried in obj.
        HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Object obj = message.obj;
                // The account travels in message.obj; a message carrying anything else is ignored.
                if (!(obj instanceof Account)) {
                    return;
                }
                int what = message.what;
                if (what != 1) {
                    if (what == 2 && (Long) obj > MessageSyncService.maxMessageId) {
                        MessageSyncService.setAutoSyncEnabled((Account) message.obj, true);
                        MessageSyncService.startSync((Account) message.obj);
                    }
                } else {
                    // Drops other pending what-1 messages, including delayed ones from notify mode
                    // 3: two read updates 5 s apart in that mode are queued for 20 s and 25 s, and
                    // the first to fire cancels the second, so one upload job results.
                    removeMessages(what);
                    MessageSyncService.startServiceAction((Account) message.obj,
                            "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION", null);
                }
            }
        };
    }

    /**
     * Uploads each thread's locally recorded max deleted message id through the shared loop in
     * updateThreadMessageIds; returns true if at least one server call returned normally.
     */
    private boolean sendDeleteStatus(@NonNull final Account account, final EvernoteSession session, final MessageStoreClient client) {
        return updateThreadMessageIds(account, "sendUpdateDeleteStatus", "max_deleted_message_id", "local_max_deleted_message_id", new IdRangeFunction() {
            @Override
            public long apply(long threadId, long msgId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
                return client.updateDeleteStatus(session.getAuthenticationToken(), threadId, msgId);
            }
        });
    }

    /**
     * Same as sendDeleteStatus but for the last read message id; updateReadStatus fills the local
     * column this drains.
     */
    private boolean sendReadStatus(@NonNull final Account account, final EvernoteSession session, final MessageStoreClient client) {
        return updateThreadMessageIds(account, "sendUpdateReadStatus", "last_read_message_id", "local_last_read_message_id", new IdRangeFunction() {
            @Override
            public long apply(long threadId, long msgId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
                return client.updateReadStatus(session.getAuthenticationToken(), threadId, msgId);
            }
        });
    }

    // Loop through all threads that have a non-null local deleted or read id, send the update to the server
    // and clear out the local value and update the server value.
    private boolean updateThreadMessageIds(@NonNull final Account account, final String action, final String serverCol, final String localCol, final IdRangeFunction func) {
        // Turns true once any server call returns normally; runSync uses it to decide whether to
        // attach thread and message ids to its completion broadcast.
        boolean ret = false;
        Cursor cursor = null;
        try {
            String[] projection = new String[] { "message_thread_id", serverCol, localCol };
            // Only threads with a pending local value are visited; after a success the local
            // column is nulled, so the thread drops out of the next query.
            String selection = localCol + " is not null";
            cursor = account.reader().query(ProviderUris.MessageThreadUris.messageThreadsUri, projection, selection, null, null);
            if (cursor == null) {
                LOG.info("Cannot get message thread cursor", null);
                return ret;
            }

            while (cursor.moveToNext()) {
                boolean success = true; // Did the upload for this thread succeed?
                long thread = cursor.getLong(0);
                long serverMsg = cursor.getLong(1);
                long localMsg = cursor.getLong(2);
                //if the localMsg is <= the serverMsg, there's nothing to do
                if (localMsg > serverMsg) {
                    try {
                        // The server's reply becomes the new server column value: with server 10
                        // and local 15, a call returning 15 leaves server 15 and local null.
                        serverMsg = func.apply(thread, localMsg);
                        ret = true;
                    }
                    // remote has been deleted, skip
                    catch (ClaimAlreadyLinkedException e) {
                        LOG.warn(action + " EDAMNotFoundException for thread " + thread + " and message " + localMsg, e);
                        // A thread missing remotely counts as handled, so the local value is
                        // cleared while the server column keeps its old number.
                        success = true;
                    } catch (TException e) {
                        LOG.warn(action + " TException message: " + e.getMessage(), e.getCause());
                        // Transport failures leave the local column set, so the next run tries
                        // this thread again.
                        success = false;
                    } catch (EvernoteApiException e) {
                        LOG.warn(action + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);
                        if (ErrorCode.PERMISSION_DENIED == e.getErrorCode() &&
                                "authenticationToken".equals(e.getParameter())) {
                            // For a permission error on the authentication token the server column
                            // takes the local id; for other codes it keeps its old value, and
                            // either way the local value is cleared.
                            serverMsg = localMsg;
                        }
                        success = true;
                    } catch (EdamUserException e) {
                        LOG.warn(action + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                        // System errors also keep the local value for a later retry.
                        success = false;
                    }
                } else {
                    // When the local id is not ahead of the server, the row is left unchanged,
                    // local column included.
                    success = false;
                }
                //only clear the local row if the upload was successful
                if (success) {
                    ContentValues cvExternal = new ContentValues();
                    cvExternal.put(serverCol, serverMsg);
                    cvExternal.putNull(localCol);
                    int ct = account.writer().update(ProviderUris.MessageThreadUris.messageThreadsUri, cvExternal, "message_thread_id=?", new String[]{Long.toString(thread)});
                    // message_thread_id selects one thread, so any other count is only logged and
                    // the loop goes on.
                    if (ct != 1) {
                        LOG.warn(action + " update of " + thread + " didn't update just one row: " + ct, null);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Callback for one remote update: takes a thread id and message id and returns the id the
     * server reports, which updateThreadMessageIds stores in the server column.
     */
    protected interface IdRangeFunction {
        long apply(long threadId, long messageId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setAutoSyncEnabled(Account account, boolean enabled) {
        // Only writes the account's aggressive-polling flag; it does not start a sync by itself.
        account.getClientHelper().aggressiveMessagePolling.set(enabled);
    }

    /**
     * Enqueues a full sync job; onHandleWork routes SYNC_ACTION to runSync.
     */
    public static void startSync(Account account) {
        startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
    }

    /**
     * Every service action funnels through here: the intent carries the action and the account,
     * and when a SyncState is given its user max message event id rides along so runSync can skip
     * asking the note store. It also triggers a sync of missing user profile info on each call.
     */
    public static void startServiceAction(Account account, String action, SyncState runnable) {
        LOG.info("Starting MessageSyncService action: " + action, null);

        Intent intent = new Intent();
        intent.setAction(action);
        Global2.accountManager().putAccountInIntent(intent, account);

        // runSync treats a missing extra, or a value of -1, as unknown and fetches the sync state
        // from the note store instead.
        if (runnable != null) {
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", runnable.getUserMaxMessageEventId());
        }
        // Queues the intent for onHandleWork on the service's worker rather than running it on the
        // caller's thread.
        EvernoteJobIntentService.enqueue(MessageSyncService.class, intent);
        ProfileDatabaseTasks.INSTANCE.syncMissingUserInfo();
    }

    /**
     * Alias of BACKOFF_SECONDS; static initializers run in textual order, so this is assigned
     * after the static block has filled the array.
     */
    private static final long[] retryDelays = BACKOFF_SECONDS;

    /**
     * Alias of LONG_DELAYS used for slow polling; like the other aliases it is initialized after
     * the static block.
     */
    private static final long[] RETRY_INTERVALS = LONG_DELAYS;

    /**
     * Set by onHandleWork before each action; processMessage maps it to notify mode 1 while a sync
     * runs and mode 2 otherwise, so read updates found during a sync are only broadcast and not
     * pushed through the handler.
     */
    private boolean syncInProgress;

    /**
     * Shortest send retry delay in seconds chosen during one runSync; Integer.MAX_VALUE means no
     * failed send asked for a retry.
     */
    long lastRunTime;

    /**
     * Collects ids touched while sending queued messages; schedulePollSync reads them to pick fast
     * or slow polling.
     */
    private static class PendingChanges {
        public final Set<Long> threadIds;
        public final Set<Long> deletedNoteIds;
        /**
         * Set when a sent message came back with attachments; runSync then reports new attachments
         * in its broadcast.
         */
        public boolean failed;

        private PendingChanges() {
            this.threadIds = new HashSet();
            this.deletedNoteIds = new HashSet();
            this.failed = false;
        }

        /**
         * True when either set has an entry; a run that sent nothing yields false, and poll
         * iteration then counts on from the stored value.
         */
        public boolean hasChanges() {
            return this.threadIds.size() > 0 || this.deletedNoteIds.size() > 0;
        }
    }

    /**
     * Carries a description of a rejected recipient list to the error reporter; it is reported,
     * not thrown.
     */
    public static class SyncException extends Exception {
        public SyncException(String message) {
            super(message);
        }
    }

    /**
     * Flags produced by applying a chunk or a single message: changed drives broadcasts,
     * hadNewMessages records inserted or refreshed messages, and the other two become broadcast
     * extras.
     */
    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }

    /**
     * Full sync pass. Blocked users and queued messages are pushed before chunks are pulled, and
     * read and delete markers are uploaded after. Every path returns true, and the finally block
     * closes the connections and broadcasts completion whatever happened.
     */
    private boolean runSync(Account account, Intent intent) {
        // Internal builds can simulate a slow sync by sleeping ten seconds on this worker thread
        // when the test preference is set.
        if (Global2.features().isInternalBuild() && PreferenceRegistry.TestPrefs.syncTimeOut.getValue()) {
            android.os.SystemClock.sleep(TimeUnit.SECONDS.toMillis(10));
        }
        LOG.info("sync starting account: " + account.getUserId(), null);
        ClientHolder noteStoreConnection = null;
        ClientHolder messageStoreSyncConnection = null;
        // Completion broadcast built up during the run and sent from the finally block even after
        // an early return or an exception.
        Intent mssIntent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");
        boolean hasChanges = false;
        PendingChanges pendingChanges = new PendingChanges();
        // Resets the retry sentinel for this run; sendPendingMessages lowers it when a send fails.
        lastRunTime = Integer.MAX_VALUE;
        // Only SEND_MESSAGE_ACTION runs may schedule a follow-up retry from the finally block.
        boolean isSendThreadAction = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION".equals(intent.getAction());

        try {
            EvernoteSession session = EvernoteService.getSession2(this.getApplicationContext(), account.getInfo());
            messageStoreSyncConnection = session.getMessageStoreSyncConnection();
            // Without a message store connection nothing is attempted; the finally block still
            // broadcasts completion with just the account and finish time.
            if (messageStoreSyncConnection == null) {
                LOG.error("Cannot get messageSyncConnection", null);
                return true;
            }
            MessageStoreClient messageStoreSync = (MessageStoreClient) messageStoreSyncConnection.getClient();
            noteStoreConnection = session.getSyncConnection();
            NoteStoreClient noteStore = (NoteStoreClient) noteStoreConnection.getClient();
            if (messageStoreSync != null && noteStore != null) {
                // A positive count of blocked-status updates marks the run as changed.
                hasChanges = syncBlockedUsers(account, session, messageStoreSync) > 0;
                // Sends queued messages per outbound thread and then unthreaded ones, filling
                // pendingChanges and possibly lowering lastRunTime.
                retryFailedMessages(account, session, messageStoreSync, pendingChanges);
                if (pendingChanges.failed) {
                    // This extra may be overwritten by the per-chunk value set while fetching
                    // chunks below.
                    mssIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                }
                hasChanges |= pendingChanges.hasChanges();
                // A lowered lastRunTime holds the earliest retry delay in seconds; 30 gives a job
                // window of 15 to 30 seconds.
                long pendingDelay = lastRunTime;
                if (pendingDelay != Integer.MAX_VALUE) {
                    scheduleMessageSync(account, pendingDelay);
                }
                ArrayList<Pair<Long, Long>> idRanges = new ArrayList<>();
                // Local high-water mark of applied message events; chunks are requested for events
                // after it.
                long startEventId = UsnStore.getMaxEventId(account);
                long serverMaxEventId = -1L;
                if (intent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA")) {
                    serverMaxEventId = intent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1L);
                }
                if (serverMaxEventId == -1L) {
                    // Falls back to the note store's sync state when the intent did not carry the
                    // server's max message event id.
                    serverMaxEventId = noteStore.getSyncState(session.getAuthenticationToken()).getUserMaxMessageEventId();
                }
                boolean hasNewMessages = false;
                // Any server message event means the account uses messaging, so the account flag
                // is set once.
                if (serverMaxEventId > 0L && !account.getInfo().hasWorkChats()) {
                    account.getInfo().setHasWorkChatsWith(true, true);
                }
                // An equal or lower server max means nothing new to pull, and the chunk loop is
                // skipped.
                if (serverMaxEventId > startEventId) {
                    SyncChunkFilter messageActionFilter = new SyncChunkFilter();
                    // Fetch chunks until the last one reaches the user's max event id
                    do {
                        // Each pass asks for events after the previous chunk's max: starting at
                        // 100 with a user max of 350, a chunk ending at 200 leads to a second
                        // request after 200.
                        messageActionFilter.setAfterEventId(startEventId);
                        SyncChunk chunk = messageStoreSync.getSyncChunk(session.getAuthenticationToken(), messageActionFilter);
                        boolean needSyncAgain = false;
                        SyncResult result = applySyncChunk(account, chunk, idRanges);
                        hasChanges |= result.changed;
                        // Assigned, not OR-ed, so after the loop it reflects the last chunk
                        // fetched.
                        hasNewMessages = result.hadNewMessages;
                        mssIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", result.hasNewAttachments);
                        mssIntent.putExtra("EXTRA_HAS_NEW_IDENTITIES", result.hasNewIdentities);
                        // A chunk without a user max or with a non-positive chunk max ends the
                        // loop, so the same range is not requested again.
                        if (chunk.isSetUserMaxEventId() && chunk.getChunkMaxEventId() > 0L) {
                            needSyncAgain = chunk.getChunkMaxEventId() < chunk.getUserMaxEventId();
                            startEventId = chunk.getChunkMaxEventId();
                        }
                        if (!needSyncAgain) {
                            break;
                        }
                    } while (true);
                }
                // The non-short-circuit | makes both the read and the delete uploads run whatever
                // the chunk result, and ids are added when any of the three reports something.
                if (sendReadStatus(account, session, messageStoreSync) | hasChanges | sendDeleteStatus(account, session, messageStoreSync)) {
                    putIdExtras(mssIntent, account, idRanges);
                }
                // While the real-time connection is up, it delivers new messages; once it is
                // closed, this sync schedules polling instead.
                if (!account.getClientHelper().realTimeDisconnected.get()) {
                    EvernoteWebSocketService.startForAccount(this, account);
                } else {
                    // hasNewMessages here is the last chunk's flag and becomes isPollSyncAlarm,
                    // restarting polling at the first interval when that chunk had messages.
                    schedulePollSync(account, intent, pendingChanges, hasNewMessages);
                }
                // Runs a pending database upgrade step only when a sync reaches this point without
                // an exception.
                MiscUpgrade.upgradeAfterMessageSyncSuccessful();
                return true;
            }
            LOG.error("Cannot get message store client", null);
            return true;
        } catch (errors.EvernoteApiException e) {
            LOG.error("", e);
            return true;
        } catch (errors.EdamUserException e) {
            LOG.error("", e);
            return true;
        } catch (TException e) {
            LOG.error("", e);
            return true;
        } catch (errors.ClaimAlreadyLinkedException e) {
            LOG.error("", e);
            return true;
        } catch (Exception e) {
            LOG.error("Unexpected error syncing messages", e);
            return true;
        } finally {
            if (messageStoreSyncConnection != null) {
                try {
                    messageStoreSyncConnection.close();
                } catch (Exception ignore) {
                }
            }
            if (noteStoreConnection != null) {
                try {
                    noteStoreConnection.close();
                } catch (Exception ignore) {
                }
            }
            com.evernote.util.Global2.accountManager().putAccountInIntent(mssIntent, account);
            mssIntent.putExtra("time_finished", System.currentTimeMillis());
            // Listeners receive the account, finish time and whatever attachment, identity and id
            // extras were added during the run.
            ContextExtensionsKt.sendEvernoteBroadcast(this, mssIntent);
            // A send run that scheduled nothing asks getNextRetryDelay, which also bumps attempt
            // counts; -1 means no message is eligible.
            if (isSendThreadAction && lastRunTime == Integer.MAX_VALUE) {
                long nextDelay = getNextRetryDelay(account);
                if (nextDelay > 0L) {
                    scheduleMessageSync(account, nextDelay);
                }
            }
        }
    }
    /**
     * Alias of SYNC_LOCK, assigned after the static block in textual order.
     */
    private static final Object lock = SYNC_LOCK;
    /**
     * Alias of HANDLER used by updateReadStatus.
     */
    private static final Handler mainHandler = HANDLER;

    /**
     * Records a failed attempt without touching sent_at.
     */
    public static void markOutboundMessageFailed(@NonNull Account account, long outboundMessageId, int attemptCount, @NonNull SendFailType sendFailType) {
        updateOutboundMessageFailedState(account, outboundMessageId, attemptCount, sendFailType, false);
    }

    /**
     * Writes attempt count, attempt time and fail type onto the outbound message row addressed by
     * id; markSent additionally stamps sent_at with now.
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
        // One row per outbound message id is expected; other counts are only logged.
        if (updatedRows != 1) {
            LOG.error("updateOutboundMessageFailedState updated unexpected number of rows: " + updatedRows, null);
        }
    }

    /**
     * Points every outbound message still queued on the outbound thread at the real thread and
     * clears its outbound reference, so sendPendingMessages' unthreaded pass sends them by
     * destination id.
     */
    private void relinkOutboundThread(@NonNull Account account, long outboundThreadId, long destinationThreadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("destination_message_thread_id", Long.valueOf(destinationThreadId));
        contentValues.putNull("outbound_message_thread_id");
        account.providerWriter().update(ProviderUris.OutboundMessageUris.outboundMessagesUri, contentValues, "outbound_message_thread_id=?", new String[]{"" + outboundThreadId});
    }

    /**
     * Records locally that messages up to messageId were read; sendReadStatus later uploads it.
     * The where clause only moves the marker forward and never past the thread's max message id:
     * with last read 8 and max 12, id 10 updates, while 6 or 14 do not. Mode 2 asks for an upload
     * at once, mode 3 after 20 seconds.
     */
    public static void updateReadStatus(@NonNull Account account, long threadId, long messageId, int notifyMode) {
        boolean updated = true;
        try {
            ContentValues contentValues = new ContentValues();
            String[] selectionArgs = {Long.toString(threadId), Long.toString(messageId), Long.toString(messageId)};
            contentValues.put("local_last_read_message_id", Long.valueOf(messageId));
            int updatedRows = account.providerWriter().update(ProviderUris.MessageThreadUris.messageThreadsUri, contentValues, "(message_thread_id=?) AND ((last_read_message_id IS NULL) OR (last_read_message_id<?)) AND (?<=max_message_id)", selectionArgs);
            if (updatedRows > 0) {
                // Depending on the mode, the handler is notified right away or after a delay.
                int mappedMode = notifyMode;
                // Modes other than 2 or 3 post nothing to the handler, but the broadcast below
                // still goes out.
                if (mappedMode == 2) {
                    Handler handler = mainHandler;
                    // Immediate upload request; the handler collapses any other queued ones when
                    // it runs.
                    handler.sendMessage(handler.obtainMessage(1, account));
                } else if (mappedMode == 3) {
                    Handler handler2 = mainHandler;
                    // Delayed by 20 seconds so a burst of reads coalesces into one upload through
                    // removeMessages.
                    handler2.sendMessageDelayed(handler2.obtainMessage(1, account), 20000L);
                }
                // More than one matching row is only logged; the broadcast below still goes out.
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
        // Listeners get the thread-state broadcast only when a row actually changed and no
        // exception occurred.
        if (updated) {
            Intent intent = new Intent("com.obnevio.action.THREAD_STATE_UPDATED");
            intent.putExtra("EXTRA_THREAD_ID", threadId);
            Global.accountManager().putAccountInIntent(intent, account);
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
        }
    }

    /**
     * Stamps the real thread with the outbound thread it replaced, which
     * findThreadForOutboundThread later looks up.
     */
    private void setOriginalOutboundThread(@NonNull Account account, long threadId, long outboundThreadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("original_outbound_thread_id", Long.valueOf(outboundThreadId));
        if (account.providerWriter().update(ProviderUris.MessageThreadUris.messageThreadsUri, contentValues, "message_thread_id=?", new String[]{"" + threadId}) != 1) {
            LOG.error("Wrong update count when updating message thread " + threadId + " to use original " + outboundThreadId, null);
        }
    }

    /**
     * Maps an outbound thread id to the real thread created from it through
     * original_outbound_thread_id; -1 as input or no match gives -1, and with several matches the
     * first row returned wins.
     */
    private static long findThreadForOutboundThread(@NonNull Account account, long outboundThreadId) {
        long threadId = -1;
        if (outboundThreadId == -1) {
            return -1L;
        }
        // Held so the lookup does not run in the middle of linkThreads.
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
     * Sends one message to the server: an existing thread id sends into that thread and returns
     * the server's message; otherwise a thread is created from the recipients and the local
     * message is filled in with the returned ids, the account's user id and the current time. A
     * recipient list of more than one contact makes a group thread.
     */
    private Message2 resolveMessageThread(@NonNull Account account, EvernoteSession evernoteSession, MessageStoreClient messageStoreClient, Message2 message, ThreadRecipients threadRecipients) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException, InvalidContactException {
        // Rejects a missing session or client and a destination with neither thread id nor
        // recipients; an empty recipient list is rejected next.
        if (evernoteSession == null || messageStoreClient == null || !(threadRecipients.isSetMessageThreadId() || threadRecipients.isSetRecipients())) {
            throw new IllegalArgumentException("invalid parameters : session = " + evernoteSession + ", client = " + messageStoreClient + ", destination = " + threadRecipients);
        } else if (threadRecipients.isSetRecipients() && threadRecipients.getRecipients().size() < 1) {
            throw new IllegalArgumentException("invalid parameters : session = " + evernoteSession + ", client = " + messageStoreClient + ", destination = " + threadRecipients);
        } else {
            if (message.isSetAttachments()) {
                for (Attachment2 attachment : message.getAttachments()) {
                    // Notebook attachments get their guid swapped for the one
                    // prepareNotebookAttachment returns before sending.
                    if (attachment.getType() == AttachmentType.NOTEBOOK) {
                        attachment.setGuid(account.notebooks().prepareNotebookAttachment(attachment.getGuid()));
                    }
                }
            }
            // A thread id wins over recipients when both are set.
            if (threadRecipients.isSetMessageThreadId()) {
                message.setMessageThreadId(threadRecipients.getMessageThreadId());
                return messageStoreClient.sendMessage(evernoteSession.getAuthenticationToken(), message);
            }
            ThreadDetails threadDetails = new ThreadDetails();
            threadDetails.setMessage(message);
            threadDetails.setParticipants(threadRecipients.getRecipients());
            threadDetails.setGroupThread(threadRecipients.getRecipients().size() > 1);
            ThreadCreateResult result = messageStoreClient.createMessageThread(evernoteSession.getAuthenticationToken(), threadDetails);
            // createMessageThread returns only ids, so the rest of the message is filled in
            // locally for processMessage to store.
            message.setMessageThreadId(result.getMessageThreadId());
            message.setId(result.getMessageId());
            message.setReshareMessage(false);
            message.setSenderId(account.getUserId());
            message.setSentAt(System.currentTimeMillis());
            return message;
        }
    }

    /**
     * Reports whether the thread row exists; a row already linked to a different outbound thread
     * is logged but still counts as existing.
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
                // Existence alone decides the result; linkThreads then overwrites the link.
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

    /**
     * Alias of SHORT_DELAYS used for fast polling.
     */
    private static final long[] FAST_INTERVALS = SHORT_DELAYS;

    /**
     * Rebuilds the outbound message's attachments from their stored rows and appends each to msg.
     * Rows with a stored privilege are shared with the thread or the recipients before sending,
     * and a handled row gets its privilege nulled so the share is not repeated on retry. Transport
     * and unexpected failures propagate so the whole message counts as a failed attempt.
     */
    private void shareAttachments(@NonNull final Account account, final Message2 msg, long outboundMessageId, final ThreadRecipients recipients) throws Exception {
        Cursor cursor = null;
        try {
            // get attachments
            Uri uri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
                    .appendPath(Long.toString(outboundMessageId)).appendPath("attachments").build();

            cursor = account.getDataProvider().query(uri,
                    new String[]{"guid", "shard_id", "type", "title",
                            "snippet", "privilege", "id",
                            "user_id"},
                    null, null, null);

            if (cursor == null) {
                LOG.error("Cannot get attachments cursor");
                return;
            }

            while (cursor.moveToNext()) {
                Attachment2 attachment = new Attachment2();
                boolean removeAttachment = false;
                attachment.setGuid(cursor.getString(0));
                attachment.setShardId(cursor.getString(1));
                attachment.setType(AttachmentType.findByValue(cursor.getInt(2)));
                attachment.setUserId(cursor.getInt(7));

                if (!cursor.isNull(3)) {
                    attachment.setTitle(cursor.getString(3));
                }

                if (!cursor.isNull(4)) {
                    attachment.setSnippet(cursor.getString(4));
                }

                // A null privilege means no share is pending; the attachment is sent as stored.
                if (!cursor.isNull(5)) {

                    // set once the share was handled, so the stored privilege gets cleared
                    boolean clearPrivilege = false;

                    //Share the attachments
                    try {
                        Set<Contact2> shareRecipients;

                        //Check to see if recipients are already in the recipient payload
                        if (recipients.getRecipients() != null && !recipients.getRecipients().isEmpty()) {
                            // Recipients from the send payload take precedence; only a send into
                            // an existing thread reads participants from the database.
                            shareRecipients = new HashSet<>(recipients.getRecipients());
                        } else {
                            shareRecipients = loadParticipants(account, recipients.getMessageThreadId());
                        }
                        // loadParticipants returns null when the thread has no participant rows;
                        // the privilege is cleared anyway so this share is not retried.
                        if (shareRecipients == null) {
                            LOG.error("Couldn't share attachment, recipients were null");
                            clearPrivilege = true;

                        } else if (attachment.getType() == AttachmentType.NOTE) {
                            // on failure, retry once with the updated guid of the note
                            boolean success = processNoteAttachment(account, attachment);
                            // A note that still cannot be prepared after re-resolving its guid is
                            // dropped from the message and reported, but the message itself is
                            // still sent.
                            if (!success) {
                                // A replacement guid is applied only when a different, non-null
                                // guid comes back; the second attempt then uses it.
                                String replacementGuid = EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0);
                                if (replacementGuid != null && !replacementGuid.equals(attachment.getGuid())) {
                                    attachment.setGuid(replacementGuid);
                                }
                                success = processNoteAttachment(account, attachment);
                            }

                            if (!success) {
                                LOG.warn("Removing attachment because of error");
                                removeAttachment = true;

                                ErrorReporter.reportCrash(new Exception("Had to strip attachment"));
                            }

                            if (!removeAttachment) {

                                // Shares the note into the thread or with explicit recipients at
                                // the privilege stored in the row, then records the returned
                                // shared notes locally.
                                SingleNoteShareClient noteShareClient = account.getTaskHelper();

                                List<SharedNote> notes = null;
                                if (recipients.isSetMessageThreadId()) {
                                    LOG.info("Sharing note to thread id: " + recipients.getMessageThreadId());
                                    notes = noteShareClient.listRecipientsInThread(attachment.getGuid(), shareRecipients, SharePrivilege.findByValue(cursor.getInt(5)),
                                            recipients.getMessageThreadId());
                                } else {
                                    LOG.info("Sharing note to recipients");
                                    notes = noteShareClient.listRecipients(attachment.getGuid(), shareRecipients, SharePrivilege.findByValue(cursor.getInt(5)));

                                }

                                LOG.info("Successfully shared note: " + (notes != null && !notes.isEmpty()));

                                // failures while storing the shared notes are ignored
                                try {
                                    account.getUiHelper().insertSharedNotes(attachment.getGuid(), notes);
                                } catch (Throwable ignored) {
                                }
                            }

                            // Reached for stripped notes too, so their privilege is cleared and
                            // they are not retried.
                            clearPrivilege = true;

                        } else if (attachment.getType() == AttachmentType.NOTEBOOK) {
                            // A notebook that has a linked-notebook guid is shared through that
                            // guid, with the linked flag set on the session.
                            final String linkedNotebookGuid = account.getNoteProviderHelper().getLinkedNotebookGuid(attachment.getGuid());
                            boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
                            String notebookGuid = linked ? linkedNotebookGuid : attachment.getGuid();

                            NotebookShareSession session = new NotebookShareSession(getApplicationContext(), account, notebookGuid, linked);

                            ShareTemplate share = new ShareTemplate();
                            // The template keeps the attachment's own guid even when the session
                            // uses the linked guid.
                            share.setNotebookGuid(attachment.getGuid());
                            share.setPrivilege(NotebookPrivilegeLevel.findByValue(cursor.getInt(5)));

                            if (recipients.isSetMessageThreadId()) {
                                LOG.info("Sharing notebook to thread id: " + recipients.getMessageThreadId());
                                share.setRecipientThreadId(recipients.getMessageThreadId());
                            } else {
                                LOG.info("Sharing notebook to recipients");
                                share.setRecipientContacts(new ArrayList<>(shareRecipients));
                            }

                            try {
                                // A manual full sync follows the share; stopSync in the finally
                                // releases the session whether or not the share threw.
                                session.getSyncState(share);

                                // a manual sync follows, so the account has the shared notebook
                                SyncService.SyncType syncMode = SyncService.SyncType.MANUAL;
                                SyncService.startSync(Evernote.getAppContext(),
                                        new SyncService.SyncOptions(false, syncMode), "MessageSyncService");
                            } finally {
                                session.stopSync();
                            }

                            clearPrivilege = true;
                        }
                    } catch (EvernoteApiException e) {

                        LOG.errorWithCause("Error setting share permissions on attachment code=" + e.getErrorCode() + " param=" + e.getParameter() + ".  Will not try again.", e);
                        // Only a permission-denied error clears the stored privilege here; for any
                        // API error the attachment is still appended and the send continues
                        // without the exception propagating.
                        if (e.getErrorCode() == ErrorCode.PERMISSION_DENIED) {
                            try {
                                // wipe the value from the db
                                Uri wipeUri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
                                        .appendPath(Long.toString(outboundMessageId)).appendPath("attachments").build();
                                ContentValues values = new ContentValues();
                                values.putNull("privilege");

                                account.getClockedProvider().update(wipeUri, values, "id=?",
                                        new String[]{Long.toString(cursor.getLong(6))});
                            } catch (Exception ex) {
                                LOG.errorWithCause("Error wiping the value from the db", ex);
                            }
                        }

                    } catch (EdamUserException e) {
                        LOG.errorWithCause("Error setting share permissions on attachment EDAMSystemException ErrorCode: "
                                + e.getErrorCode() + "  message: " + e.getMessage(), e);
                        // Rethrowing aborts the whole message; sendPendingMessages counts it as a
                        // failed attempt and the privilege stays for the retry.
                        throw e;
                    } catch (TException e) {
                        LOG.errorWithCause("Error setting share permissions on attachment, will try again", e);
                        throw e;
                    } catch (Exception e) {
                        LOG.errorWithCause("Error setting share permissions on attachment, will try again", e);
                        throw e;
                    }

                    // Clearing is by attachment row id (column 6), so other attachments of the
                    // same message keep their privileges.
                    if (clearPrivilege) {
                        try {
                            // wipe the value from the db
                            Uri wipeUri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
                                    .appendPath(Long.toString(outboundMessageId)).appendPath("attachments").build();
                            ContentValues values = new ContentValues();
                            values.putNull("privilege");

                            account.getClockedProvider().update(wipeUri, values, "id=?",
                                    new String[]{Long.toString(cursor.getLong(6))});
                        } catch (Exception ex) {
                            LOG.errorWithCause("Error wiping the value from the db", ex);
                        }
                    }
                }

                // Stripped notes are not appended; every other attachment, shared or not, is sent.
                if (!removeAttachment) {
                    msg.addToAttachments(attachment);
                }

            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Fills the recipient list from an outbound thread's participant rows; name and photo stay
     * unset when null, and a null cursor leaves the list untouched.
     */
    private void loadRecipients(@NonNull Account account, ThreadRecipients msg, long outboundThreadId) {
        Cursor cursor = null;
        try {

            // get participants
            Uri uri = ProviderUris.OutboundThreadUris.outboundThreadsUri.buildUpon()
                    .appendPath(Long.toString(outboundThreadId)).appendPath("participants").build();

            cursor = account.getDataProvider().query(uri,
                    new String[]{"name", "contact_id",
                            "contact_type", "photo_url"},
                    null, null, null);

            if (cursor == null) {
                LOG.errorWithCause("Cannot get outbound message destination cursor", null);
                return;
            }

            while (cursor.moveToNext()) {
                Contact2 recipient = new Contact2();

                if (!cursor.isNull(0)) {
                    recipient.setName(cursor.getString(0));
                }
                recipient.setId(cursor.getString(1));
                recipient.setType(ContactType.findByValue(cursor.getInt(2)));
                if (!cursor.isNull(3)) {
                    recipient.setPhotoUrl(cursor.getString(3));
                }

                // Recipients are appended in cursor order; sendPendingMessages later filters and
                // counts them.
                msg.addToRecipients(recipient);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Writes the pairs as two parallel arrays, so index i of EXTRA_THREAD_IDS and
     * EXTRA_MESSAGE_IDS describe the same message, and adds the account.
     */
    private void putIdExtras(Intent dummy, @NonNull Account account, ArrayList<Pair<Long, Long>> ids) {
        long[] threadIds = new long[ids.size()];
        long[] messageIds = new long[ids.size()];

        for (int i = 0; i < ids.size(); i++) {
            threadIds[i] = ids.get(i).first;
            messageIds[i] = ids.get(i).second;
        }

        Global2.accountManager().putAccountInIntent(dummy, account);
        dummy.putExtra("EXTRA_THREAD_IDS", threadIds);
        dummy.putExtra("EXTRA_MESSAGE_IDS", messageIds);
    }

    /**
     * Restarts fast polling: no intent and no pending changes, with isPollSyncAlarm true, so
     * iteration 0 of the fast schedule gives a first poll window of 7.5 to 15 seconds.
     */
    protected static void startShare(@NonNull Account account) {
        MessageSyncService.schedulePollSync(account, null, new PendingChanges(), true);
    }

    /**
     * Reads a thread's participants as contacts, leaving out the current user; returns null when
     * the cursor is null or empty, and an empty set when the user is the only participant.
     */
    private Set<Contact2> loadParticipants(@NonNull Account account, long messageThreadId) {
        Uri uri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon().appendPath(messageThreadId+"").appendPath("participants").build();
        Cursor c = null;

        try {
            Set<Contact2> participants = null;
            c = account.queryHelper().query(uri, null, null, null, null);
            // Column indexes are resolved once per query rather than per row.
            if (c != null && c.moveToFirst()) {

                int identityIdIndx = c.getColumnIndex("identity_id");
                int contactIdIndx = c.getColumnIndex("contact_id");
                int nameIndx = c.getColumnIndex("name");
                int typeIndx = c.getColumnIndex("contact_type");
                int photoUrlIndx = c.getColumnIndex("photo_url");
                int userIdIndex = c.getColumnIndex("user_id");
                int deactivatedIndex = c.getColumnIndex("deactivated");
                int sameBusinessIndex = c.getColumnIndex("same_business");

                participants = new HashSet<>();
                do {
                    String contactId = c.getString(contactIdIndx);
                    ContactType contactType = ContactType.findByValue((int) c.getLong(typeIndx));
                    // The row's user id is compared with the account's, which is how the current
                    // user is left out.
                    int userId = (int)c.getLong(userIdIndex);

                    // skip the current user
                    if (userId != account.getUserId()) {
                        Contact2 contact = new Contact2();
                        contact.setId(contactId);
                        contact.setType(contactType);
                        contact.setName(c.getString(nameIndx));
                        contact.setPhotoUrl(c.getString(photoUrlIndx));

                        participants.add(contact);
                    }
                } while (c.moveToNext());

            }
            return participants;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Picks the next retry delay and bumps the attempt count of every retryable message. Eligible
     * rows have fewer than five attempts and fail_type 0, sorted by attempt count, so the delay
     * comes from the least-tried one: counts 0 and 2 give 15 seconds, and the rows become 1 and 3.
     */
    private long getNextRetryDelay(Account account) {
        Cursor c = null;
        try {
            c = account.queryHelper().query(
                    ProviderUris.OutboundMessageUris.outboundMessagesUri,
                    new String[] {"send_attempt_count", "id"},
                    "send_attempt_count<? AND fail_type=0",
                    new String[] {Integer.toString(retryDelays.length)},
                    "send_attempt_count ASC");

            if (c != null && c.moveToFirst()) {
                long delay = retryDelays[c.getInt(0)];

                // for everything we're about to retry, increase the send attempt count
                do {
                    // Counts are bumped before the retry runs, so each call moves messages toward
                    // the five-attempt limit of this query even if the scheduled run never starts.
                    markOutboundMessageFailed(account, c.getInt(1), c.getInt(0) + 1, SendFailType.NONE);
                } while (c.moveToNext());

                return delay;
            }

        } catch (Exception e) {
            LOG.error("Couldn't query for send attempts", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // -1 means no eligible row or a query error; runSync then schedules nothing.
        return -1;
    }

    /**
     * Sets the fail type on an outbound thread row; the id passed is an outbound thread id.
     */
    private void updateOutboundFailType(@NonNull Account account, long messageThreadId, ThreadFailState failState) {
        ContentValues values = new ContentValues();
        values.put("fail_type", failState.getValue());
        Uri uri = ProviderUris.OutboundThreadUris.outboundThreadsUri
                .buildUpon()
                .appendPath(messageThreadId+"")
                .build();
        int updated = account.updateHelper().update(uri, values, null, null);

        if (updated != 1) {
            LOG.error("markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is " + updated, null);
        }
    }

    /**
     * Makes sure a note attachment exists on the server before sharing: the guid is re-resolved
     * when no local row has it, and a usn of 0 triggers an upload. Transport errors propagate so
     * the send is retried; other upload errors are reported and give false.
     */
    private boolean processNoteAttachment(@NonNull Account account, Attachment2 attachment) throws TException {
        LOG.debug("processNoteAttachment guid=" + attachment.getGuid(), null);
        // resolve the guid again when no note row has it (usn -1); usn 0 means never uploaded
        if (account.noteHelper().getNoteUsn(attachment.getGuid()) == -1) {
            attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
        }

        if (account.noteHelper().getNoteUsn(attachment.getGuid()) == 0) {
            try {
                NoteSyncManager.getInstance().updateServerNote(account, attachment.getGuid(), null, null, false);
            } catch (Exception e) {
                LOG.error("couldn't share attachment, failed to upload new note", e);
                // TException is rethrown so the caller's retry path handles it.
                if (e instanceof TException) {
                    throw (TException)e;
                } else {
                    ErrorReporter.reportCrash(new Exception(e));
                    return false;
                }
            }

            // the guid may have changed after the upload
            attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
        }

        return true;
    }

    /**
     * Applies one sync chunk in a fixed order: threads, identities, messages, thread changes, then
     * thread deletions. Threads first lets processMessage's max_message_id update find rows
     * created in this chunk, and identities from thread changes are in place before the cache
     * check. Appends (thread id, message id) for each new or refreshed message and advances the
     * stored max event id.
     */
    private SyncResult applySyncChunk(@NonNull Account account, SyncChunk chunk, ArrayList<Pair<Long,Long>> newMessageIds) throws Exception {
        SyncResult result = new SyncResult();

        //MessageThreadOperations
        List<app.message.MessageThread> messageThreads = chunk.isSetThreads() ? chunk.getThreads() : null;
        // True for any non-empty thread list, even if no stored value changed.
        result.changed |= applyThreadOperations(account, messageThreads);

        // ContactOperations
        List<ContactConnection> connections = chunk.isSetIdentities() ? chunk.getIdentities() : null;
        // Any identity marks the chunk changed and later invalidates the identity cache.
        result.hasNewIdentities |= applyContactOperations(account, connections);
        result.changed |= result.hasNewIdentities;

        // MessageOperations
        List<Message2> messages = chunk.isSetMessages() ? chunk.getMessages() : null;
        // An absent or empty message list leaves both message flags false.
        if (messages == null || messages.size() == 0) {
            result.hasNewAttachments = false;
            result.hadNewMessages = false;
        } else {
            for (Message2 message : messages) {
                SyncResult messageResult = processMessage(account, message);

                result.hadNewMessages = result.hadNewMessages || messageResult.hadNewMessages;
                result.hasNewAttachments = result.hasNewAttachments || messageResult.hasNewAttachments;

                // Only messages processMessage inserted or refreshed are reported to listeners.
                if (messageResult.hadNewMessages) {
                    newMessageIds.add(new Pair<>(message.getMessageThreadId(), message.getId()));
                }
            }
        }
        result.changed |= (result.hadNewMessages || result.hasNewAttachments);

        // MessageThreadChangeOperations
        List<MessageChange> changes = null;
        if (chunk.isSetThreadChanges()) {
            changes = chunk.getThreadChanges();
        }
        // May set result.hasNewIdentities, which is why the cache check below comes after it.
        result.changed |= applyThreadChangeOperations(account, changes, result);

        // MessageThreadDeleteOperations
        result.changed |= applyThreadDeleteOperations(account, messageThreads);

        if (result.hasNewIdentities) {
            account.identities().invalidateCache();
        }

        // The stored max event id only moves forward: a chunk max of 200 over a stored 150 writes
        // 200 and stamps the sync time, while a chunk max of 120 changes nothing.
        if (chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
            long newMsgMaxEvent = chunk.getChunkMaxEventId();
            long currentMsgMaxEvent = UsnStore.getMaxEventId(account);
            if (newMsgMaxEvent > currentMsgMaxEvent) {
                UsnStore.LOG.info("Setting max message event id to " + newMsgMaxEvent, null);
                ContentValues values = new ContentValues();
                values.put("msg_max_event_id", newMsgMaxEvent);
                account.updateHelper().update(ProviderUris.SyncStateUris.syncStateUri, values, null, null);
                // record the sync time
                account.accountInfo().setLastSyncTime(System.currentTimeMillis());
            }
        }

        return result;
    }

    /**
     * Apply thread operations
     *
     * @param account
     * @param threads
     * @return true if the thread list was processed, false if it was empty or the threads cursor was unavailable
     * @throws Exception
     */
    private boolean applyThreadOperations(@NonNull Account account, List<MessageThread> threads) throws Exception {
        if (threads == null || threads.size() == 0) {
            return false;
        }

        for (MessageThread thread : threads) {
            if (thread.isSetMessageThread()) {
                ThreadSummary header = thread.getMessageThread();

                if (header == null) {
                    LOG.error("No message thread on user thread", null);
                    continue;
                }

                long id = header.getId();
                Uri existingHeaderUri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon().appendPath(Long.toString(id)).build();

                // Figure out if we are inserting  or updating
                boolean updating = false;
                Cursor c = null;
                try {
                    // An existing row at the thread's URI selects update, otherwise insert; a null
                    // cursor aborts the whole list, leaving earlier threads applied and returning
                    // false.
                    c = account.queryHelper().query(existingHeaderUri, null, null, null, null);
                    if (c == null) {
                        LOG.error("Cannot get message threads cursor", null);
                        return false;
                    }
                    updating = c.moveToNext();
                } finally {
                    try { if (c != null) { c.close(); } } catch (Exception e) {}
                }

                ContentValues v = new ContentValues();
                if (header.isSetSnippet()) {
                    v.put("snippet", header.getSnippet());
                }
                if (header.isSetThreadMaxMessageId()) {
                    v.put("max_message_id", header.getThreadMaxMessageId());
                }
                // group_thread is written on every pass, unlike the optional fields that are set
                // only when present.
                v.put("group_thread", header.isGroupThread());
                if (header.isSetName()) {
                    v.put("name", header.getName());
                }
                if (thread.isSetLastReadMessageId()) {
                    v.put("last_read_message_id", thread.getLastReadMessageId());
                }
                if (thread.isSetMaxDeletedMessageId()) {
                    v.put("max_deleted_message_id", thread.getMaxDeletedMessageId());
                }
                if (thread.isSetEventId()) {
                    v.put("event_id", thread.getEventId());
                }

                // Update is by message_thread_id and only supplied columns change, so fields
                // absent from the server keep their stored values.
                if (updating) {
                    int updated;
                    updated = account.updateHelper().update(
                            ProviderUris.MessageThreadUris.messageThreadsUri,
                            v,
                            "message_thread_id=?",
                            new String[]{Long.toString(id)});
                    if (updated != 1) {
                        LOG.error("Update of message thread didn't go as expected.  RowsUpdated is " + updated, null);
                    }
                } else {
                    // The id is added only on insert, as the update selects the row by it.
                    v.put("message_thread_id", id);
                    account.updateHelper().insert(ProviderUris.MessageThreadUris.messageThreadsUri, v);
                }

                List<Long> participantIds = null;
                if (header.isSetParticipantIds()) {
                    participantIds = header.getParticipantIds();
                }

                if (participantIds != null && participantIds.size() != 0) {
                    // Build the delete selection with one placeholder per participant id.
                    final long messageThreadId = header.getId();
                    // Builds one placeholder per participant: three ids give "message_thread_id=?
                    // AND participant_id NOT IN (?,?,?)" with arguments thread id followed by the
                    // three ids.
                    String whereClause = "message_thread_id=? AND participant_id NOT IN (?";
                    for (int i = 1; i < participantIds.size(); i++) {
                        whereClause = whereClause + ",?";
                    }
                    final String deleteSelection = whereClause + ")";

                    String[] deleteArgs = new String[participantIds.size() + 1];
                    deleteArgs[0] = Long.toString(messageThreadId);
                    int deleteIndx = 1;
                    for (Long identityId : participantIds) {
                        deleteArgs[deleteIndx++] = Long.toString(identityId);
                    }

                    // try two things: delete all MTParticipant which not in this new list AND insert any new missing ones.
                    SQLiteDatabase db = null;

                    try {
                        // The delete and inserts run between beginTransaction and endTransaction
                        // on the account's writable database; only reaching
                        // setTransactionSuccessful commits them.
                        db = account.databaseHelper().getWritableDatabase();
                        db.beginTransaction();
                        // delete any associated participant IDs that aren't in this new list
                        account.deleter().delete(ProviderUris.ThreadParticipantUris.threadParticipantsUri,
                                deleteSelection, deleteArgs);

                        // now add any new participant IDs that are in this new list
                        Set<Long> existingParticipantIds = null;
                        try {
                            existingParticipantIds = DataQueries.table("message_thread_participants")
                                    .select("participant_id")
                                    .where("message_thread_id", Long.toString(messageThreadId))
                                    .toResult(account.databaseHelper().getReadableDatabase())
                                    .toSet(Converter.LONG_VALUES);
                        } catch (Exception e) {
                            LOG.error(e, null);
                            // On a failed read the loop moves to the next thread; the finally
                            // still ends the transaction without marking it successful.
                            continue;
                        }

                        ContentValues threadIdentityValues = new ContentValues(2);
                        for(Long participantId : participantIds) {
                            // Only ids missing from the table are inserted, so a repeated chunk
                            // does not duplicate participant rows.
                            if (!existingParticipantIds.contains(participantId)) {
                                threadIdentityValues.clear();
                                threadIdentityValues.put("message_thread_id", messageThreadId);
                                threadIdentityValues.put("participant_id", participantId);
                                account.updateHelper().insert(ProviderUris.ThreadParticipantUris.threadParticipantsUri, threadIdentityValues);
                            }
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LOG.error("Error adding identities to thread", e);
                    } finally {
                        if (db != null) {
                            // endTransaction runs whether or not the work succeeded; without
                            // setTransactionSuccessful it rolls back.
                            db.endTransaction();
                        }
                    }

                }
            } else {
                LOG.error("No message thread on user thread", null);
            }
        }
        // Returns true even when some entries were skipped for a missing header.
        return true;
    }

    /**
     * Save the identities of a chunk
     *
     * @param account
     * @param identities
     * @return true if there were identities to save otherwise false
     */
    private boolean applyContactOperations(@NonNull Account account, List<ContactConnection> identities) {
        if (identities == null || identities.size() == 0) {
            return false;
        }

        for (ContactConnection identity : identities) {
            // Each identity is saved on its own; saveIdentity chooses between insert and update.
            saveIdentity(account, identity);
        }
        return true;
    }

    /**
     * Apply changes for thread operations
     *
     * @param account
     * @param threadChanges - MessageThreadChange
     * @param result - the changes are reported to the passed in result
     * @return true for changed otherwise false
     */
    private boolean applyThreadChangeOperations(@NonNull Account account, List<MessageChange> threadChanges, SyncResult result) {
        boolean changed = false;

        if (threadChanges != null && !threadChanges.isEmpty()) {
            for (MessageChange threadChange : threadChanges) {
                ContentValues values = new ContentValues();
                // A change missing its id, thread id or change type is reported and skipped, with
                // no row written.
                if (threadChange.isSetId()) {
                    values.put("id", threadChange.getId());
                } else {
                    LOG.error("Received messageThreadChange with no ID ...", null);
                    ErrorReporter.reportCrash(new IllegalArgumentException("Received messageThreadChange with no ID ..."));
                    continue;
                }

                if (threadChange.isSetMessageThreadId()) {
                    values.put("message_thread_id", threadChange.getMessageThreadId());
                } else {
                    LOG.error("Received messageThreadChange with no MESSAGE_THREAD_ID ...", null);
                    ErrorReporter.reportCrash(new IllegalArgumentException("Received messageThreadChange with no MESSAGE_THREAD_ID ..."));
                    continue;
                }

                if (threadChange.isSetChangeType()) {
                    values.put("change_type", threadChange.getChangeType().getValue());
                } else {
                    LOG.error("Received messageThreadChange with no CHANGE_TYPE ...", null);
                    ErrorReporter.reportCrash(new IllegalArgumentException("Received messageThreadChange with no CHANGE_TYPE ..."));
                    continue;
                }

                if (threadChange.isSetChangedByUserId()) {
                    values.put("changed_by_user_id", threadChange.getChangedByUserId());
                }

                if (threadChange.isSetChangedAt()) {
                    values.put("changed_at", threadChange.getChangedAt());
                }

                if (threadChange.isSetEventId()) {
                    values.put("event_id", threadChange.getEventId());
                }

                if (threadChange.isSetStringValue()) {
                    values.put("string_value", threadChange.getStringValue());
                }

                if (threadChange.isSetIdentityValue()) {
                    values.put("identity_id", threadChange.getIdentityValue().getId());
                    // Any identity value marks new identities, but only PARTICIPANT_ADDED saves
                    // the identity itself.
                    result.hasNewIdentities = true;

                    // Save the identity object for any participant added.
                    if (threadChange.getChangeType() == ChangeType.PARTICIPANT_ADDED) {
                        saveIdentity(account, threadChange.getIdentityValue());
                    }
                }

                // Changes are only inserted, so each received change becomes its own row.
                account.updateHelper().insert(ProviderUris.MessageThreadChangeUris.messageThreadChangesUri, values);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Apply threads operations
     *
     * @param account
     * @param threads
     * @return true for changed otherwise false
     */
    private boolean applyThreadDeleteOperations(@NonNull Account account, List<MessageThread> threads) {
        if (threads == null || threads.size() == 0) {
            return false;
        }

        boolean changed = false;
        for (MessageThread thread : threads) {
            if (thread.isSetMessageThread()) {
                ThreadSummary header = thread.getMessageThread();

                if (header != null) {
                    if (thread.isSetMaxDeletedMessageId()) {
                        long id = header.getId();
                        long maxDeleteId = thread.getMaxDeletedMessageId();
                        // Removes messages up to the thread's max deleted id: a max of 40 deletes
                        // messages with ids up to 40 in that thread and keeps 41.
                        int deleteCount = account.deleter().delete(ProviderUris.MessageUris.messagesUri,
                                "message_thread_id=? and message_id<= ?",
                                new String[]{id+"", maxDeleteId+""});
                        // Thread change rows are trimmed by their own id against the same bound.
                        int deleteChangeCount = account.deleter().delete(ProviderUris.MessageThreadChangeUris.messageThreadChangesUri,
                                "message_thread_id=? and id<= ?",
                                new String[]{id+"", maxDeleteId+""});
                        if (deleteCount + deleteChangeCount > 0) {
                            changed = true;
                        }
                    }

                } else {
                    LOG.error("No message thread on user thread", null);
                }
            } else {
                LOG.error("No message thread on user thread", null);
            }
        }
        return changed;
    }
    /**
     * Alias of UPDATE_LOCK used by insertOutboundMessage.
     */
    private static final Object STATE_LOCK = UPDATE_LOCK;

    /**
     * Deletes a pending outbound message; returns how many rows went.
     */
    public static int deleteMessage(@NonNull Account account, long outboundMessageId) {
        Uri toDelete = Uri.withAppendedPath(ProviderUris.OutboundMessageUris.outboundMessagesUri, "" + outboundMessageId);
        // Addresses the row by appending its id to the outbound messages URI.
        return account.getSyncHelper().delete(toDelete, null, null);
    }

    /**
     * Removes an outbound message after it was sent; the returned count is ignored.
     */
    private static void deleteOutboundMessage(@NonNull Account account, long outboundMessageId) {
        deleteMessage(account, outboundMessageId);
    }

    /**
     * Deletes an outbound thread and its participants.
     *
     * @param outboundThreadId - the ephemeral outbound thread id
     */
    public static void deleteOutboundThread(@NonNull Account account, long outboundThreadId) {
        Uri toDelete = Uri.withAppendedPath(ProviderUris.OutboundThreadUris.outboundThreadsUri, "" + outboundThreadId);

        // The thread row goes first, then its participants through the same URI with
        // /participants; the participant delete runs even when the count was not 1.
        int deleted = account.getSyncHelper().delete(toDelete, null, null);

        if (deleted != 1) {
            LOG.warn("Removing outbound thread found not 1 thread for " + toDelete + " :" + deleted, null);
        }

        toDelete = Uri.withAppendedPath(toDelete, "participants");
        account.getSyncHelper().delete(toDelete, null, null);
    }

    /**
     * Upserts an identity keyed by its id: existence is checked by querying the identity URI, and
     * a null cursor skips the save. Contact fields are copied when set, block state is mirrored to
     * the messaging helper, and blocked_timestamp is stamped with the current time on each save.
     */
    private void saveIdentity(@NonNull Account account, @NonNull ContactConnection id) {
        ContentValues values = new ContentValues();
        if (!id.isSetId()) {
            LOG.warn("Identity has no id!", null);
            return;
        }

        boolean insert = true;
        Uri uri = ProviderUris.IdentityUris.identitiesUri.buildUpon().appendPath(Long.toString(id.getId())).build();
        Cursor c = null;

        try {
            c = account.getDataProvider().query(uri, null, null, null, null);

            if (c != null) {
                // An identity with no existing row is inserted; one with a row is updated.
                insert = !c.moveToNext();
            } else {
                LOG.warn("Cannot get identities cursor", null);
                return;
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignore) {
                }
            }
        }

        if (id.isSetContact()) {
            Contact2 contact = id.getContact();
            LOG.info(new StringBuilder("jdoe - ").append(contact.getId()).append(" - ").append(contact.getName()).toString(), null);

            if (contact.isSetId()) {
                values.put("contact_id", contact.getId());
            }
            if (contact.isSetName()) {
                values.put("name", contact.getName());
            }
            if (contact.isSetPhotoUrl()) {
                values.put("photo_url", contact.getPhotoUrl());

                if (contact.isSetPhotoLastUpdated()) {
                    long newlastUpdated = contact.getPhotoLastUpdated();

                    // Only invalidate if we have new data
                    Cursor cursor = null;
                    try {
                        cursor = account.getDataProvider().query(uri, new String[]{"photo_last_updated"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long oldLastUpdated = cursor.getLong(0);
                            LOG.info("Deciding whether or not to invalidate cache: old:" + oldLastUpdated
                                + " new:" + newlastUpdated, null);
                            // The cached avatar is invalidated only when a stored timestamp exists
                            // and is older: stored 1000 and new 2000 invalidates, equal values do
                            // not, and an identity with no row is not invalidated here.
                            if (oldLastUpdated < newlastUpdated) {
                                LOG.info("Invalidating: " + contact.getPhotoUrl(), null);
                                account.getAvatarImageFetcher().invalidate(contact.getPhotoUrl());
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            // The photo timestamp is stored even when no photo URL came with it.
            if (contact.isSetPhotoLastUpdated()) {
                values.put("photo_last_updated", contact.getPhotoLastUpdated());
            }
            if (contact.isSetType()) {
                values.put("contact_type", contact.getType().getValue());
            }
        }

        values.put("deactivated", id.isDeactivated());
        values.put("same_business", id.isSameBusiness());
        values.put("blocked", id.isBlocked());
        values.put("blocked_timestamp", System.currentTimeMillis());

        if (id.isSetEventId()) {
            values.put("event_id", id.getEventId());
        }

        if (id.isSetUserId()) {
            values.put("user_id", id.getUserId());
            // The block flag is mirrored to the messaging helper whenever the identity carries a
            // user id.
            account.getMessagingHelper().setUserBlocked(id.getUserId(), id.isBlocked());
        }

        // Insert adds the identity id as a column; update selects the row by it.
        if (insert) {
            values.put("identity_id", id.getId());
            account.getClockedProvider().insert(ProviderUris.IdentityUris.identitiesUri, values);
        } else {
            String[] whereParams = {Long.toString(id.getId())};
            int rowsUpdated = account.getClockedProvider().update(
                ProviderUris.IdentityUris.identitiesUri, values,
                "identity_id=?", whereParams);

            if (rowsUpdated != 1) {
                String msg = "Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated;
                LOG.warn(msg, null);
                ErrorReporter.reportCrash(new Exception(msg));
            }
        }
    }

    /**
     * Stores one received or sent message. A stored message is not rewritten unless its stored
     * event id is 0 and the incoming one is positive; for an already stored message of the user's
     * own, the read marker may advance. Written messages bump the thread's max message id and set
     * hadNewMessages, and hasNewAttachments is set when attachments exist.
     */
    private SyncResult processMessage(@NonNull Account account, Message2 m) throws Exception {
        ContentValues values = new ContentValues();
        SyncResult result = new SyncResult();

        long currentMessageThreadId = m.getMessageThreadId();
        long currentMessageId = m.getId();

        // event id of the locally stored copy of this message, -1 if there is none
        long eventId = -1;
        // Looks up the stored copy's event_id; -1 stays when there is no stored row or the message
        // lacks ids.
        if (m.isSetId() && m.isSetMessageThreadId()) {
            Cursor maxMessageIdCursor = null;
            try {

                Uri uri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon()
                    .appendPath("" + m.getMessageThreadId())
                    .appendPath("messages").appendPath("" + m.getId()).build();

                maxMessageIdCursor = account.getDataProvider().query(uri, new String[]{"event_id"}, null, null, null);

                if (maxMessageIdCursor != null && maxMessageIdCursor.moveToFirst()) {
                    eventId = maxMessageIdCursor.getLong(0);
                }
            } finally {
                if (maxMessageIdCursor != null) {
                    try {
                        maxMessageIdCursor.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            LOG.warn("Received message with no ID or thread id...", null);
        }

        boolean messageAlreadyExists = eventId != -1;
        // Only a stored copy with event id 0 is refreshed, and only when the incoming message has
        // a positive event id.
        boolean shouldUpdateEventId = messageAlreadyExists && m.isSetEventId() && m.getEventId() > 0 && eventId == 0;

        if (messageAlreadyExists) {
            // if the message was already sent by this client, update its read status

            if (m.getSenderId() == account.getUserId()) {
                boolean shouldUpdate = false;
                Cursor cursor = null;
                try {
                    // messages might come out of order, so don't update the max read message id if it's greater
                    long currentMaxReadMessageId = account.getMessageUtil().getMessageThread(currentMessageThreadId).getLastReadMessageId();
                    if (currentMaxReadMessageId < currentMessageId) {
                        String[] projection = new String[]{"message_id", "sender_id"};
                        String selection = "message_id" + ">?";
                        String selectionArgs[] = {Long.toString(currentMaxReadMessageId)};
                        String sortOrder = null;
                        Uri uri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon()
                            .appendPath("" + currentMessageThreadId).appendPath("messages").build();
                        // Walks messages after the current read marker; the marker advances only
                        // if every one up to this message came from the user: marker 10 with own
                        // messages 11 and 12 lets 12 qualify.
                        cursor = account.getDataProvider().query(uri, projection, selection, selectionArgs, sortOrder);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                // A message from someone else ends the walk without updating, so
                                // the user's own reply does not mark unread incoming messages as
                                // read.
                                if (cursor.getInt(1) != account.getUserId()) {
                                    break;
                                }
                                if (cursor.getLong(0) == currentMessageId) {
                                    shouldUpdate = true;
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    LOG.warn("shouldUpdateMaxReadMessageId didn't go as expected.", e);
                    shouldUpdate = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (shouldUpdate) {
                    // While a sync runs, mode 1 only broadcasts; outside a sync, mode 2 asks the
                    // handler to upload the read marker right away.
                    updateReadStatus(account, currentMessageThreadId, currentMessageId, syncInProgress ? 1 : 2);
                    LOG.info("updated read state of message that was sent from this client", null);
                }
            }
            // A stored message that needs no event id refresh stops here, so its row and
            // attachments are left alone.
            if (!shouldUpdateEventId) {
                return result;
            }
        }

        if (m.isSetId()) {
            values.put("message_id", m.getId());

            if (m.isSetMessageThreadId()) {
                values.put("message_thread_id", m.getMessageThreadId());

                if (m.isSetBody()) {
                    values.put("message_body", m.getBody());
                }


                if (m.isSetSenderId()) {
                    values.put("sender_id", m.getSenderId());
                }

                if (m.isSetSentAt()) {
                    values.put("sent_at", m.getSentAt());
                }

                values.put("reshare_message", m.isReshareMessage());

                if (m.isSetEventId()) {
                    values.put("event_id", m.getEventId());
                }

                if (shouldUpdateEventId) {
                    // With an event id refresh the row is updated by message and thread id;
                    // otherwise a new row is inserted.
                    account.getClockedProvider().update(ProviderUris.MessageUris.messagesUri, values, "message_id=? AND message_thread_id=?",
                        new String[]{String.valueOf(m.getId()), String.valueOf(m.getMessageThreadId())});
                } else {
                    account.getClockedProvider().insert(ProviderUris.MessageUris.messagesUri, values);
                }

                // Track this message as the thread's max message id
                values.clear();
                values.put("max_message_id", m.getId());

                String[] where = {m.getMessageThreadId() + "", m.getId() + ""};
                // Raises the thread's max message id only when this id is larger or none is set,
                // so out-of-order delivery does not lower it.
                account.getClockedProvider().update(ProviderUris.MessageThreadUris.messageThreadsUri, values,
                        "message_thread_id=? and (max_message_id is null or max_message_id<?)", where);

                // Set for refreshed and new messages alike, so both are reported to listeners.
                result.hadNewMessages = true;

                // Wipe the existing attachments (we need to relink them)
                if (m.getAttachments() != null && !m.getAttachments().isEmpty()) {
                    // A refreshed message's attachment rows are deleted before being inserted
                    // again below, so they are not duplicated.
                    if (messageAlreadyExists) {
                        account.getSyncHelper().delete(ProviderUris.MessageAttachmentUris.messageAttachmentsUri,
                            "message_id=? AND message_thread_id=?",
                            new String[]{String.valueOf(m.getId()), String.valueOf(m.getMessageThreadId())});
                    }
                }

                // Only a newly inserted message triggers note refreshes for its attachments.
                boolean sendAckRequest = !messageAlreadyExists;
                // Process attachments
                List<Attachment2> attachments = null;

                if (m.isSetAttachments()) {
                    attachments = m.getAttachments();
                }

                if (attachments != null && attachments.size() != 0) {
                    int order = 0;

                    ContentValues av = new ContentValues();
                    for (Attachment2 attachment : attachments) {
                        av.clear();
                        av.put("message_id", m.getId());
                        // ordering records each attachment's list position, starting at 0.
                        av.put("ordering", order++);
                        av.put("message_thread_id", m.getMessageThreadId());
                        av.put("user_id", attachment.getUserId());

                        if (attachment.isSetGuid()) {
                            av.put("guid", attachment.getGuid());
                        }
                        if (attachment.isSetType()) {
                            av.put("type", attachment.getType().getValue());
                        }
                        if (attachment.isSetShardId()) {
                            av.put("shard_id", attachment.getShardId());
                        }
                        if (attachment.isSetSnippet()) {
                            av.put("snippet", attachment.getSnippet());
                        }
                        if (attachment.isSetTitle()) {
                            av.put("title", attachment.getTitle());
                        }
                        if (attachment.isSetNoteStoreUrl()) {
                            av.put("note_store_url", attachment.getNoteStoreUrl());
                        }
                        if (attachment.isSetWebApiUrlPrefix()) {
                            av.put("web_prefix_url", attachment.getWebApiUrlPrefix());
                        }

                        account.getClockedProvider().insert(
                            ProviderUris.MessageAttachmentUris.messageAttachmentsUri, av);

                        // refresh notes shared by other users
                        if (!PreferenceRegistry.TestPrefs.quickSync.isEnabled() && sendAckRequest &&
                            attachment.getType() == AttachmentType.NOTE &&
                            (m.isSetSenderId() && m.getSenderId() != account.getUserId())) {

                            SingleNoteShareClient taskHelper = account.getTaskHelper();
                            try {
                                NoteLinks.NoteLinkInfo noteLinkInfo = new NoteLinks.NoteLinkInfo(attachment.getGuid(), attachment.getShardId(),
                                        attachment.getNoteStoreUrl(), attachment.getUserId());

                                // Refreshes a note attachment shared by another user, only for new
                                // messages and only when the quick-sync test preference is off.
                                taskHelper.refreshNote(noteLinkInfo, false);
                            } catch (Exception ex) {
                                // Permission and SSO errors are swallowed so one inaccessible note
                                // does not stop the message; other errors propagate out of
                                // applySyncChunk.
                                if (!taskHelper.isPermissionError(ex)) {
                                    if (!SyncService.isSsoError(account, ex)) {
                                        throw ex;
                                    }
                                }
                            }
                        }
                    }
                    // Set once per message with any attachments, whether or not a refresh ran.
                    result.hasNewAttachments = true;
                }

                return result;
            }
            LOG.warn("Received message with no ID thread id ...", null);
            return result;
        }

        LOG.warn("Received message with no ID ...", null);
        return result;
    }

    /**
     * Replaces an outbound thread with the real thread created from it: the real thread row is
     * linked or created, queued messages are moved to it, and the outbound thread and its
     * participants are deleted. Holding the lock keeps findThreadForOutboundThread from running in
     * between.
     */
    private void linkThreads(@NonNull Account account, long messageThreadId, long originalOutboundThreadId, boolean isGroupThread) {
        synchronized (MessageSyncService.lock) {
            // Check if the thread was already committed to the thread table
            if (doesThreadExist(account, messageThreadId, originalOutboundThreadId)) {
                // An existing thread only gets its original_outbound_thread_id set; otherwise a
                // row is inserted with just the link, the thread id and the group flag.
                setOriginalOutboundThread(account, messageThreadId, originalOutboundThreadId);
            } else {
                ContentValues values = new ContentValues();
                values.put("original_outbound_thread_id", originalOutboundThreadId);
                values.put("message_thread_id", messageThreadId);
                values.put("group_thread", isGroupThread);
                account.getClockedProvider().insert(
                    ProviderUris.MessageThreadUris.messageThreadsUri, values);
            }
            // Messages are moved before the outbound thread is deleted, so they keep a
            // destination.
            relinkOutboundThread(account, originalOutboundThreadId, messageThreadId);
            deleteOutboundThread(account, originalOutboundThreadId);
        }

    }

    // Deletes a thread's outbound messages and their attachments; returns the number of deleted messages
    public static int deleteThread(@NonNull Account account, long threadId) {
        // The thread id is appended as a path segment to the outbound messages URI, and the
        // attachments URI under the same segment is deleted next.
        Uri uri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon().appendPath(Long.toString(threadId)).build();
        int result = account.getSyncHelper().delete(uri, null, null);

        Uri attachmentsUri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon().appendPath(Long.toString(threadId)).appendPath("attachments").build();
        account.getSyncHelper().delete(attachmentsUri, null, null);

        return result;
    }

    /**
     * Schedules a MessageSyncJob for the account that needs a connected network; the execution
     * window runs from half the delay to the full delay, so 30 seconds gives 15,000 to 30,000 ms.
     */
    private void scheduleMessageSync(Account account, long delaySec) {
        long sync_end = TimeUnit.SECONDS.toMillis(delaySec);
        JobRequest.Builder jobBuilder = new JobRequest.Builder("MessageSyncJob");
        jobBuilder.setExecutionWindow((sync_end / 2), sync_end);
        AccountManager accountManager = Global2.accountManager();
        PersistableBundleCompat jobBundle = new PersistableBundleCompat();
        accountManager.addAccountToJobExtras(jobBundle, account);
        jobBuilder.setExtras(jobBundle);
        jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        jobBuilder.build().schedule();
    }

  /**
   * Attachment with an optional share privilege; insertOutboundMessage stores it only when it is
   * not -1, and a stored privilege is what later makes shareAttachments share the item.
   */
  public static class AttachmentInfo extends Attachment2 {
    public int privilege = -1;
  }

  /**
   * Schedules the next message poll job. Threads without a recently received message
   * and pending deletions switch to the longer polling intervals.
   */
  @SuppressLint("CommitPrefEdits")
  private static void schedulePollSync(final @NonNull Account account, Intent intent, PendingChanges pending, boolean isPollSyncAlarm) {

    boolean longPollingDelay = false;

    if (pending.hasChanges()) {
      // Any entry in deletedNoteIds, which sendPendingMessages fills with outbound thread ids,
      // selects the long schedule.
      if (pending.deletedNoteIds.size() > 0) {
        longPollingDelay = true;
      } else if (pending.threadIds.size() > 0) {
        for (final long threadId : pending.threadIds) {
          final Uri messages = MessageThreadUris.messageThreadsUri.buildUpon()
            .appendPath(threadId + "")
            .appendPath("messages")
            .build();

          Cursor c = null;
          try {
            // SQLite strftime('%s') turns received_at into epoch seconds, which are scaled to
            // milliseconds; only the first row the provider returns is checked.
            c = account.getDataProvider().query(messages, new String[] {"(strftime('%s', received_at) * 1000)"}, null, null, null);

            boolean isMessageRecent = false;
            if (c == null) {
              LOG.error("Can't get cursor for messageRecentlyReceivedFromThread", null);
            } else if (!c.moveToNext()) {
              LOG.error("messageRecentlyReceivedFromThread: Cannot move to next", null);
            } else if (!c.isNull(0)) {
              long received = c.getLong(0);

              // Recent means received within the last 20 minutes, 1,200,000 ms.
              long receivedThreshold = System.currentTimeMillis() - 1000L * 60 * 20;

              isMessageRecent = received > receivedThreshold;
            } else {
              LOG.error("No received_at", null);
            }

            // One thread without a recent message, or without a readable received time, is enough
            // to choose the long schedule.
            if (!isMessageRecent) {
              longPollingDelay = true;
              break;
            }
          } finally {
            if (c != null) {
              c.close();
            }
          }
        }
      }
    }

    if (longPollingDelay) {
      LOG.info("Using long delay polling", null);
        // The choice is persisted so later POLLING_SYNC_ACTION runs keep the same schedule.
        account.getClientHelper().aggressiveMessagePollingLong.set(true);
    }
    int iteration = -1;
    // Only a poll job's own run continues an earlier sequence; other actions start from -1.
    if (intent != null && "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION".equals(intent.getAction())) {
        iteration = account.getClientHelper().messagePollSyncIteration.get();
      if (iteration != -1) {
        // A continuing sequence takes its schedule from the persisted flag, not from this run's
        // analysis.
        longPollingDelay = account.getClientHelper().aggressiveMessagePollingLong.get();
        LOG.info("This is a polling sync action, previous iteration is " + iteration + " and long sync polling is " + longPollingDelay, null);
      }
    }

    // New changes or a restart begin polling from the first interval
    if (pending.hasChanges() || isPollSyncAlarm) {
      // A poll run at iteration 3 with nothing sent moves to 4; a run that sent messages, or a
      // restart, goes back to 0.
      iteration = 0;
    } else if (iteration != -1) {
      iteration++;
    }

    // Non-poll runs with nothing sent and no restart schedule no poll job.
    if (iteration == -1) {
      return;
    }

    long[] intervals = longPollingDelay ? RETRY_INTERVALS : FAST_INTERVALS;
    if (iteration < intervals.length) {
        // The iteration is saved only when a job is scheduled; in fast polling iteration 8 waits
        // 60 seconds and 9 falls off the end.
        account.getClientHelper().messagePollSyncIteration.set(iteration);
      long delaySeconds = intervals[iteration];
      long delayMs = TimeUnit.SECONDS.toMillis(delaySeconds);

      Builder builder = new Builder("MessagePollSyncJob");
      // put account param
      AccountManager accountManager = Global2.accountManager();
      PersistableBundleCompat extras = new PersistableBundleCompat();
      accountManager.addAccountToJobExtras(extras, account);
      builder.setExtras(extras);

      // The job window runs from half to the full interval: 60 seconds gives 30,000 to 60,000 ms.
      builder.setExecutionWindow(delayMs / 2, delayMs);
      builder.setRequiredNetworkType(NetworkType.CONNECTED);
      builder.build().schedule();

    } else {
      if (longPollingDelay) {
        // When the long schedule is exhausted its flag is cleared, so the next sequence starts
        // from a fresh analysis.
        account.getClientHelper().aggressiveMessagePollingLong.set(false);
      }
    }
  }

  /**
   * The thread id here is an outbound thread id; the message is queued on that outbound thread, or
   * on the real thread it was already linked to.
   */
  public static long queueMessage(@NonNull Account account, Message2 message, long threadId) {
    return insertOutboundMessage(account, message, null, threadId);
  }

  /**
   * Queue up a message for sending. This should get pushed to the server in the background
   * 
   * @return the rowId of the queued message
   */
  public static long queueMessageWithSpec(Account account, Message2 message, ThreadRecipients destination) {
    
    // Passes -1 for the outbound thread, so the destination decides: a thread id, or recipients
    // that are matched to an existing conversation or get a new outbound thread.
    return insertOutboundMessage(account, message, destination, -1);
  }

  /*
   * Insert the message into the local database.
   */
  private static long insertOutboundMessage(@NonNull Account account, Message2 message, ThreadRecipients destination,
      long outboundThreadId) {

    // -1 is returned when anything in the body throws; otherwise it becomes the new outbound
    // message row id.
    long rv = -1;

    try {

      ContentValues values = new ContentValues();
      Uri outboundThreadUri = null;

      // A previously linked outbound thread resolves to its real thread here; -1 otherwise.
      long threadId = findThreadForOutboundThread(account, outboundThreadId);
      int participantCount = 0;

      /*
      * if we were given recipients instead of a specific thread, check to see
      * if we have an existing thread to match that set of recipients.
      */
      synchronized (STATE_LOCK) {
        // With one recipient and no thread given, getIdRange supplies a thread (minId) or, failing
        // that, an outbound thread (maxId) for that contact, so the message joins the matching
        // conversation.
        if (threadId == -1 && outboundThreadId == -1
            && destination != null && !destination.isSetMessageThreadId() && destination.isSetRecipients()) {
          if (destination.getRecipients().size() == 1) {
            MessageUtil.IdRange idRange = account.getMessageUtil().getIdRange(destination.getRecipients().get(0));

            threadId = idRange.minId;
            if (threadId == -1) {
              outboundThreadId = idRange.maxId;
              if (outboundThreadId != -1) {
                outboundThreadUri = OutboundThreadUris.outboundThreadsUri.buildUpon()
                    .appendPath(String.valueOf(outboundThreadId))
                    .build();
              }
            }
          }
        }

        // A resolved real thread replaces the destination with a thread-only spec and drops the
        // outbound thread id.
        if (threadId != -1) {
          destination = new ThreadRecipients();
          destination.setMessageThreadId(threadId);

          List<ThreadMessage> messages = account.getMessageUtil().getMessagesForThread(threadId);

          if (messages != null && messages.size() > 0) {
            participantCount = messages.size();
            outboundThreadId = -1;
          } else {
            participantCount = 0;
            outboundThreadId = -1;
          }
        }

        if (destination != null && destination.isSetMessageThreadId()) {
          LOG.info("queuing send to " + destination.getMessageThreadId(), null);
          values.put("destination_message_thread_id", destination.getMessageThreadId());
          if (message.isReshareMessage()) {
            values.put("reshare_message", 1);
          }
          // participantCount for tracking is the size of the loaded message list for this thread.
          participantCount = account.getMessageUtil().loadThreadMessages(Evernote.getAppContext(),
              destination.getMessageThreadId()).size();
        } else {

          //we need to create the new thread
          if (outboundThreadId == -1) {
            // A new outbound thread is created only when none was given or found; its group flag
            // follows the recipient count.
            ContentValues threadValues = new ContentValues();
            boolean isGroupThread = destination != null && destination.isSetRecipients() && destination.getRecipients().size() > 1;
            threadValues.put("group_thread",
                isGroupThread);
            outboundThreadUri = account.getClockedProvider().insert(OutboundThreadUris.outboundThreadsUri, threadValues);
            // The new row's id is the second path segment of the returned URI, read the same way
            // as the message id below.
            outboundThreadId = Long.parseLong(outboundThreadUri.getPathSegments().get(1));

          }
          // Messages without a thread go onto the outbound thread; sendPendingMessages picks them
          // up per outbound thread.
          values.put("outbound_message_thread_id", outboundThreadId);
        }

        // The caller's sentAt is kept, otherwise now; this is the start of the one-minute age used
        // to report send failures.
        values.put("sent_at", message.isSetSentAt() ? message.getSentAt()
            : System.currentTimeMillis());
        if (message.isSetBody()) {
          values.put("message_body", message.getBody());
        }

        // Zero attempts and a zero last-attempt time make the message eligible for the retry
        // queries right away.
        values.put("send_attempt_count", 0);
        values.put("last_send_attempt", 0);

        Uri uri = account.getClockedProvider().insert(OutboundMessageUris.outboundMessagesUri, values);

        // We need to track the number of participants for the send-message tracking.
        boolean isGroup = false;
        if (destination != null && !destination.isSetMessageThreadId()) {
          if (!destination.isSetRecipients() || destination.getRecipients().size() == 0) {
            // Thrown inside the try, so it surfaces only as a logged error and a -1 return.
            throw new IllegalArgumentException("You can't have no destination message thread id and no recipients");
          }
          // Recipient rows need an outbound thread to hang from; a missing one ends with -1.
          if (outboundThreadUri == null) {
            LOG.error("No dest thread id and no outboundMessageThreadUri", null);
            return -1;
          }
          // One participant row per recipient is written under the outbound thread; more than one
          // recipient counts as a group.
          participantCount = destination.getRecipients().size();

          isGroup = participantCount > 1;
          Uri outboundThreadParticipantsUri = outboundThreadUri.buildUpon().appendPath("participants").build();
          for (Contact2 contact : destination.getRecipients()) {
            values.clear();
            if (contact.isSetName()) {
              values.put("name", contact.getName());
            }
            values.put("contact_id", contact.getId());
            values.put("contact_type", contact.getType().getValue());
            if (contact.isSetPhotoUrl()) {
              values.put("photo_url", contact.getPhotoUrl());
            }
            account.getClockedProvider().insert(outboundThreadParticipantsUri, values);
          }
        }

        boolean hasNewAttachments = message.isSetAttachments();
        if (hasNewAttachments) {

          // Attachments are stored under the new message's URI with ordering from 0.
          Uri outboundMessageAttachmentsUri = uri.buildUpon().appendPath("attachments").build();
          int i = 0;
          for (Attachment2 attachment : message.getAttachments()) {
            values.clear();
            values.put("guid", attachment.getGuid());
            values.put("ordering", i++);
            values.put("shard_id", attachment.getShardId());
            values.put("type", attachment.getType().getValue());
            if (attachment.isSetTitle()) {
              values.put("title", attachment.getTitle());
            }
            if (attachment.isSetSnippet()) {
              values.put("snippet", attachment.getSnippet());
            }
            // Only AttachmentInfo can carry a privilege, and -1 means none.
            if (attachment instanceof AttachmentInfo) {
              AttachmentInfo attachmentInfo = (AttachmentInfo) attachment;
              if (attachmentInfo.privilege != -1) {
                values.put("privilege", attachmentInfo.privilege);
              }
            }
            values.put("user_id", attachment.getUserId());
            account.getClockedProvider().insert(outboundMessageAttachmentsUri, values);
          }
        }

        // Tracking gets the group flag, which is true only for a new recipient list of more than
        // one.
        com.evernote.messaging.MessageTracker.trackSendMessage(account, message,
            isGroup, participantCount);

        //notify listeners that sending has started
        Intent intent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
        intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", hasNewAttachments);

        AccountManager accountManager = Global2.accountManager();
        accountManager.putAccountInIntent(intent, account);
        ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);

        // Starts a send run at once; runSync handles it like a sync but may schedule a retry.
        startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
        // The returned id is the outbound message row id, parsed in base 10 from the inserted URI.
        rv = Long.parseLong(uri.getPathSegments().get(1), 10);
      }

    } catch (Exception ex) {
      LOG.error("Error queuing message", ex);
    }
    return rv;
  }

  /**
   * Pushes the block state of each user id queued in the pendingBlockedUsers JSON array; the state
   * sent is read from the messaging helper, not the queue. Ids that fail stay queued, and the
   * count of successful updates is returned.
   */
  @SuppressLint("CommitPrefEdits")
  private int syncBlockedUsers(Account account, EvernoteSession session, MessageStoreClient messagingClient) {
    // Without valid credentials the queue is kept untouched for a later run.
    if (!account.hasValidCredentials()) {
      return 0;
    }

    JSONArray blockedUsers;
    try {
      // An unreadable queue skips the step and keeps the stored value.
      blockedUsers = new JSONArray(account.getClientHelper().pendingBlockedUsers.get());
    } catch (Exception e) {
      LOG.error("Unable to get JSONArray", e);
      return 0;
    }

    JSONArray failures = new JSONArray();
    int result = 0;
    int userId = 0;

    for (int i = 0; i < blockedUsers.length(); i++) {
      boolean userIdRetrieved = false;
      // Starts true and is cleared only after a successful iteration, so every exception path
      // records the id as failed.
      boolean isSettingError = true;
      try {
        userId = blockedUsers.getInt(i);
        userIdRetrieved = true;
        // An id of 0 is neither sent nor counted, and it is not kept as a failure either.
        if (userId != 0) {
          // push the locally stored block status of the user to the server
          boolean isBlocked = account.getMessagingHelper().isBlocked(userId);
          messagingClient.setUserBlocked(session.getAuthenticationToken(), userId, isBlocked);
          LOG.info("Setting block status to " + isBlocked + " for user " + userId, null);
          result++;
        }
        isSettingError = false;
      } catch (EvernoteApiException exception) {
        LOG.error("", exception);
      } catch (EdamUserException exception) {
        LOG.error("", exception);
      } catch (TException exception) {
        LOG.error("", exception);
      } catch (ClaimAlreadyLinkedException claimExistsException) {
        LOG.error("", claimExistsException);
      } catch (Exception e) {
        LOG.error("Unexpected error syncing messages", e);
      } finally {
        if (isSettingError) {
          if (userIdRetrieved) {
            failures.put(userId);
          } else {
            LOG.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i, null);
          }
        }
      }
    }

    // Any shortfall rewrites the queue with the failures alone: [5, 7] with 7 failing leaves [7],
    // and [0, 5] leaves [].
    if (result != blockedUsers.length()) {
      LOG.error(String.format("Didn't manage to update all the blocked users. %d of %d updated", result, blockedUsers.length()), null);

      account.getClientHelper().pendingBlockedUsers.set(failures.toString());
    } else {
      // On full success the queue preference is cleared.
      account.getClientHelper().pendingBlockedUsers.clear();
    }

    return result;
  }
    /**
     * Age after which an unsent message is reported failed: one minute, from the alias assigned in
     * the static block.
     */
    public static final long MAX_SEND_AGE_MILLIS = ONE_MINUTE_MILLIS;

    /**
     * Sends queued messages of one outbound thread, or with -1 those tied to no outbound thread,
     * in id order, skipping rows with 20 or more attempts or a non-zero fail type. A sent message
     * is stored through processMessage and its outbound row deleted; a failure bumps the attempt
     * count, may lower lastRunTime, and messages old or tried enough are broadcast as failed.
     */
    private void sendPendingMessages(@NonNull Account account, EvernoteSession session, MessageStoreClient mc, long _threadId, PendingChanges _pendingChanges)
            throws Exception {
        long threadId = _threadId;

        String selection;
        String[] selectionArgs;

        if (threadId != -1L) {
            selection = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
            // The limit of 20 attempts matches the age check in the finally block below.
            selectionArgs = new String[]{threadId + "", Long.toString(20)};
        } else {
            selection = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
            selectionArgs = new String[]{Long.toString(20)};
        }

        final ArrayList<Pair<Long, Long>> failedMessageIds = new ArrayList<Pair<Long, Long>>();
        Cursor cursor = null;

        try {
            ProviderQueryHelper providerQueryHelper = account.getDataProvider();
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

            // Kept across rows: after one message of an outbound thread reaches a real thread,
            // later rows without a destination follow it instead of creating another thread.
            long destinationThreadId = -1;

            while (cursor.moveToNext()) {
                final long outboundMessageId = cursor.getLong(0);
                Message2 message = new Message2();
                ThreadRecipients threadRecipients = new ThreadRecipients();

                // A row already relinked by linkThreads carries its destination thread id.
                if (!cursor.isNull(1)) {
                    destinationThreadId = cursor.getLong(1);
                    threadRecipients.setMessageThreadId(destinationThreadId);
                } else {
                    // Until a thread is known, rows load recipients from the outbound thread's
                    // participants.
                    if (destinationThreadId == -1) {
                        loadRecipients(account, threadRecipients, threadId);
                    } else {
                        threadRecipients.setMessageThreadId(destinationThreadId);
                    }
                }

                message.setBody(cursor.getString(3));
                final long sentAt = cursor.getLong(2);
                final int sendAttemptCount = cursor.getInt(4);

                SendFailType failType = SendFailType.NONE;
                Context context = getApplicationContext();
                boolean sent = false;

                try {
                    // Thread ids feed schedulePollSync's recency check; outbound thread ids go
                    // into deletedNoteIds, which selects long polling.
                    if (destinationThreadId != -1) {
                        _pendingChanges.threadIds.add(destinationThreadId);
                    }
                    if (threadId != -1) {
                        _pendingChanges.deletedNoteIds.add(threadId);
                    }

                    // Shares and loads attachments before sending; an exception here makes this
                    // message a failed attempt.
                    shareAttachments(account, message, outboundMessageId, threadRecipients);

                    if (Global2.features().isInternalBuild()) {
                        if (PreferenceRegistry.TestPrefs.SIMULATE_SEND_FAILURE.getValue()) {
                            throw new EvernoteApiException(ErrorCode.BAD_DATA_FORMAT);
                        }
                    }

                    // Recipients for which isContactAllowed returns true are removed; at least one
                    // other must remain.
                    if (threadRecipients.isSetRecipients()) {
                        ListIterator<Contact2> recipients = threadRecipients.getRecipients().listIterator();
                        boolean stillHaveOtherRecipient = false;
                        while (recipients.hasNext()) {
                            Contact2 current = recipients.next();
                            ContactType t = current.getType();
                            String id = current.getId();

                            if (!account.getMessagingHelper().isContactAllowed(id, t)) {
                                stillHaveOtherRecipient = true;
                            } else {
                                recipients.remove();
                            }
                        }

                        boolean shouldError = false;
                        // Above 49 remaining recipients the send fails as BAD_DATA_FORMAT on
                        // destination.recipients, the same as with none left.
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
                            EvernoteApiException invalidContactException = new EvernoteApiException(ErrorCode.BAD_DATA_FORMAT);
                            invalidContactException.setParameter("destination.recipients");
                            ErrorReporter.report(invalidContactException);

                            throw invalidContactException;
                        }
                    }

                    // A reshare_message value of 1 marks a reshare; for a thread-bound reshare the
                    // body is dropped and attachments and destination identities come from the
                    // thread.
                    message.setReshareMessage(cursor.getInt(6) == 1);
                    boolean isReshare = message.isReshareMessage();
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

                    // completeReshare runs only after the send returned.
                    if (message.isReshareMessage() && destinationThreadId != -1L) {
                        account.getMessageUtil()
                                .completeReshare(destinationThreadId);
                    }

                    // The first successful send from an outbound thread links it to the thread the
                    // server returned, moving the remaining queued rows to that thread.
                    if (threadId != -1 && destinationThreadId == -1L) {
                        destinationThreadId = resolvedMessage.getMessageThreadId();

                        boolean hasMultipleContacts = threadRecipients.isSetRecipients()
                                && threadRecipients.getRecipients().size() > 1;
                        // More than one recipient marks the new local thread as a group thread.
                        linkThreads(account, destinationThreadId, threadId, hasMultipleContacts);
                    }

                    // A sent message with attachments makes runSync report new attachments.
                    if (processMessage(account, resolvedMessage).hasNewAttachments) {
                        _pendingChanges.failed = true;
                    }
                    // Marked sent before the delete, so an error while deleting does not count as
                    // another failed attempt.
                    sent = true;

                    deleteOutboundMessage(account, outboundMessageId);
                } catch (InvalidContactException e) {
                    LOG.error("Error sending message to new thread because of invalid contacts: " + e.getParameter(), e);
                    try {
                        // The fail type is written to the outbound thread being processed.
                        updateOutboundFailType(account, threadId, ThreadFailState.CONTACTS);
                    } catch (Exception ee) {
                        LOG.error("Error updating thread as failed", ee);
                    }
                    // A contact failure gives the CONTACT fail type.
                    failType = SendFailType.CONTACT;
                } catch (EvernoteApiException e) {
                    String param = e.getParameter();
                    ErrorCode errorCode = e.getErrorCode();
                    // BAD_DATA_FORMAT is reported; for a recipients problem without a thread id,
                    // the outbound thread is also marked with the CONTACTS state.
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

                    // A private thread that already exists keeps fail type NONE; every other API
                    // error becomes UNKNOWN.
                    if (errorCode == ErrorCode.TOO_MANY && "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(param)) {
                        failType = SendFailType.NONE;
                    } else {
                        failType = SendFailType.UNKNOWN;
                    }
                } catch (EdamUserException e) {
                    // System and other errors keep fail type NONE.
                    ErrorCode errorCode = e.getErrorCode();
                    LOG.warn("EDAMSystemException: " + (errorCode == null ? null : errorCode.name()));
                } catch (Exception e) {
                    LOG.error("Error sending message: ", e);
                } finally {
                    // A message that was not sent gets its attempt recorded and may be reported as failed
                    if (!sent) {
                        // The stored attempt count is one more than the one read: a row at 2
                        // becomes 3.
                        markOutboundMessageFailed(account, outboundMessageId, sendAttemptCount + 1, failType);
                        final long[] delays = retryDelays;
                        // lastRunTime keeps the smallest delay across failures: failures at counts
                        // 3 and 0 give min(600, 15) = 15 seconds, and counts of 5 or more leave it
                        // unchanged.
                        if (sendAttemptCount < delays.length && delays[sendAttemptCount] < lastRunTime) {
                            lastRunTime = delays[sendAttemptCount];
                        }

                        // Reported failed once queued at least 60,000 ms ago or after 20 attempts:
                        // a message queued 90 seconds ago is reported on its first failure.
                        if (System.currentTimeMillis() - sentAt >= MAX_SEND_AGE_MILLIS || sendAttemptCount >= 20) {
                            Long destinationThreadIdLong = message.isSetMessageThreadId() ? message.getMessageThreadId() : -1L;
                            Long outboundMessageIdLong = outboundMessageId;
                            failedMessageIds.add(new Pair<>(destinationThreadIdLong, outboundMessageIdLong));
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }

            // All failures of this call go out in one broadcast with parallel thread and message
            // id arrays; -1 stands for a message without a thread id.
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
                Global2.accountManager().putAccountInIntent(failedIntent, account);
                ContextExtensionsKt.sendEvernoteBroadcast(this, failedIntent);
            }
        }
    }

    /**
     * Processes each outbound thread whose fail_type equals ThreadFailState.NONE, in id order,
     * then the messages on no outbound thread. An exception escaping one thread's pass stops the
     * remaining ones.
     */
    private void retryFailedMessages(@NonNull Account account, EvernoteSession session,
                                     MessageStoreClient com, PendingChanges changes) throws Exception {
        Cursor cursor = null;
        try {
            ProviderQueryHelper dataProvider = account.getDataProvider();
            Uri failedMessagesUri = ProviderUris.OutboundThreadUris.CONTENT_URI;
            cursor = dataProvider.query(failedMessagesUri, new String[]{"id"},
                    "fail_type=?",
                    new String[]{Integer.toString(ThreadFailState.NONE.getValue())},
                    "id");

            if (cursor == null) {
                LOG.warn("Null cursor returned from query of " + failedMessagesUri, null);
            }

            // A null cursor skips the per-thread pass but not the final unthreaded pass.
            while (cursor != null && cursor.moveToNext()) {
                sendPendingMessages(account, session, com, cursor.getLong(0), changes);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // Throw this one away
                }
            }
        }

        // -1 selects messages with no outbound thread, which includes those relinked to a real
        // thread by linkThreads.
        sendPendingMessages(account, session, com, -1, changes);
    }

    /**
     * Receiver that checks the incoming intent and its wrapped EXTRA_INTENT, returning early when
     * either is missing.
     */
    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {
        public static final int DEFAULT_FLAG;

        @Override
        public void onReceive(Context context, Intent intent) {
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

    /**
     * Entry point for each queued intent: resolves the account from the intent, falling back to
     * the current account, and dispatches on the action. Sync, send, blocked-update and null
     * actions run runSync; the push action applies a pushed chunk directly; thread updates upload
     * read and delete markers; replies are queued as messages.
     */
    @Override
    protected void onHandleWork(@NonNull final Intent _receivedIntent) {
        final String action = _receivedIntent.getAction();
        final AccountManager am = Global2.accountManager();
        Account account = am.getAccountFromIntent(_receivedIntent);
        if (account == null) {
            account = am.getAccount();
        }
        // Reset per work item, so processMessage sees false for actions that are not syncs.
        syncInProgress = false;


        if (action == null) {
            syncInProgress = true;
            runSync(account, _receivedIntent);
        } else {
            switch (action) {
                case "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SYNC_ACTION":
                    syncInProgress = true;
                    runSync(account, _receivedIntent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION":
                    // The notification is taken from the processor by this local id; a missing
                    // extra defaults to 0.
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
                                // Only the first message's id is compared with maxMessageId.
                                long messageId = messages.get(0).getId();
                                if (messageId > maxMessageId) {
                                    maxMessageId = messageId;
                                }
                            }
                        }
                        final long maxEvent = UsnStore.getMaxEventId(account);
                        // A chunk whose max event is not above the local max was already applied,
                        // for example local 45 and chunk 45.
                        if (maxEvent >= syncChunk.getChunkMaxEventId()) {
                            LOG.warn("processPushSyncNotification - Already had changes", null);
                            return;
                        }

                        // A push chunk is applied only when it continues exactly from the local
                        // max: local 40 with previous 40 applies the chunk up to 45, while local
                        // 38 means events were missed and a full sync runs instead.
                        if (maxEvent != notification.getPreviousEventId()) {
                            LOG.warn("processPushSyncNotification - have missed changes, should just sync", null);
                            startSync(account);
                            return;
                        }

                        ArrayList<Pair<Long, Long>> ids = new ArrayList<>();
                        // applySyncChunk also advances the stored max event id, so a second
                        // delivery of the same push is dropped by the check above.
                        final SyncResult result = applySyncChunk(account, syncChunk, ids);
                        LOG.info("Processed push sync chunk successfully - hadChanges: " + result.changed
                                + " hadNewMessages: " + result.hadNewMessages, null);

                        // Only a changed chunk is broadcast; the account and ids are added by
                        // putIdExtras.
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
                    runSync(account, _receivedIntent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION":
                    syncInProgress = true;
                    runSync(account, _receivedIntent);
                    break;
                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION":
                    ClientHolder connection = null;
                    try {
                        // Without valid credentials nothing is uploaded.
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

                        // Deletes are uploaded before reads, each through updateThreadMessageIds.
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
                        if (connection != null) {
                            try {
                                connection.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION":
                    // Reads the inline reply text from a notification action's RemoteInput
                    // results.
                    final Bundle results = RemoteInput.getResultsFromIntent(_receivedIntent);
                    if (results == null) {
                        break;
                    }
                    final CharSequence reply = results.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
                    final long threadId = _receivedIntent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1);
                    // A missing thread id or an empty reply is dropped without sending.
                    if (threadId == -1 || reply == null || reply.length() == 0) {
                        break;
                    }
                    Message2 msg = new Message2();
                    // The reply is wrapped in msg tags as the message body, with the text inserted
                    // as is.
                    msg.setBody(new StringBuilder().append("<msg>").append(reply).append("</msg>").toString());
                    ThreadRecipients tspec = new ThreadRecipients();
                    tspec.setMessageThreadId(threadId);
                    // Queues into the existing thread, which also starts a send run.
                    queueMessageWithSpec(account, msg, tspec);
                    break;
                default:
                    LOG.info("Unknown action: " + action, null);
            }
        }
    }
}
