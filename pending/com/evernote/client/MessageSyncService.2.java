package com.evernote.client;
import android.content.Intent;
import android.util.Pair;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.thrift.TException;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import app.message.MessageStoreClient;
import app.message.SyncChunk;
import app.message.SyncChunkFilter;
import app.search.NoteStoreClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 LOG;

    private static final long[] retryDelays;

    private static final long[] RETRY_INTERVALS;

    private boolean syncInProgress;

    long lastRunTime;

    protected interface IdRangeFunction {
        long apply(long idRangeLow, long idRangeHigh) throws errors.EvernoteApiException, errors.EdamUserException, errors.ClaimAlreadyLinkedException, TException;
    }

    private static class PendingChanges {
        public final Set<Long> threadIds;
        public final Set<Long> deletedNoteIds;
        public boolean failed;

        private PendingChanges() {
            this.threadIds = new HashSet();
            this.deletedNoteIds = new HashSet();
            this.failed = false;
        }

        /**
         * True when at least one thread id or deleted note id was collected.
         */
        public boolean hasChanges() {
            return this.threadIds.size() > 0 || this.deletedNoteIds.size() > 0;
        }
    }

    public static class SyncException extends Exception {
        public SyncException(String message) {
            super(message);
        }
    }

    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }

    /**
     * Returns true on every path, including failures and the early returns. The finally block
     * therefore always closes the connections and sends the MESSAGE_SYNC_DONE broadcast.
     */
    private boolean runSync(Account account, Intent intent) {
        com.evernote.util.Global2.features().getLong(com.evernote.Pref.TestPrefs.syncTimeOut.getValue(), TimeUnit.SECONDS.toMillis(10));
        LOG.info("sync starting account: " + account.getUserId(), null);
        ClientHolder noteStoreConnection = null;
        ClientHolder messageStoreSyncConnection = null;
        Intent mssIntent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");
        boolean hasChanges = false;
        PendingChanges pendingChanges = new PendingChanges();
        // Integer.MAX_VALUE marks that no follow-up sync has been scheduled yet. It is compared
        // against both after the retry step and in the finally block.
        lastRunTime = Integer.MAX_VALUE;
        boolean isSendThreadAction = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION".equals(intent.getAction());

        try {
            EvernoteSession session = EvernoteService.getSession2(this.getApplicationContext(), account.getInfo());
            messageStoreSyncConnection = session.getMessageStoreSyncConnection();
            if (messageStoreSyncConnection == null) {
                LOG.error("Cannot get messageSyncConnection", null);
                return true;
            }
            MessageStoreClient messageStoreSync = (MessageStoreClient) messageStoreSyncConnection.getClient();
            noteStoreConnection = session.getSyncConnection();
            NoteStoreClient noteStore = (NoteStoreClient) noteStoreConnection.getClient();
            if (messageStoreSync != null && noteStore != null) {
                hasChanges = syncBlockedUsers(account, session, messageStoreSync) > 0;
                retryFailedMessages(account, session, messageStoreSync, pendingChanges);
                if (pendingChanges.failed) {
                    mssIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                }
                hasChanges |= pendingChanges.hasChanges();
                // A value other than the marker is used as the delay for the next scheduled sync.
                long pendingDelay = lastRunTime;
                if (pendingDelay != Integer.MAX_VALUE) {
                    scheduleMessageSync(account, pendingDelay);
                }
                ArrayList<Pair<Long, Long>> idRanges = new ArrayList<>();
                long startEventId = UsnStore.getMaxEventId(account);
                long serverMaxEventId = -1L;
                // An extra of -1, like a missing extra, falls through to asking the note store for
                // the current max event id.
                if (intent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA")) {
                    serverMaxEventId = intent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1L);
                }
                if (serverMaxEventId == -1L) {
                    serverMaxEventId = noteStore.getSyncState(session.getAuthenticationToken()).getUserMaxMessageEventId();
                }
                boolean hasNewMessages = false;
                // Any positive server event id marks the account as having messages, even when
                // nothing new is fetched below.
                if (serverMaxEventId > 0L && !account.getInfo().hasMessages()) {
                    account.getInfo().setHasMessages(true, true);
                }
                // Chunks are fetched only when the server is ahead of the locally stored max event
                // id.
                if (serverMaxEventId > startEventId) {
                    SyncChunkFilter messageActionFilter = new SyncChunkFilter();
                    // Fetch chunks until the last one reaches the user's max event id
                    do {
                        messageActionFilter.setAfterEventId(startEventId);
                        SyncChunk chunk = messageStoreSync.getSyncChunk(session.getAuthenticationToken(), messageActionFilter);
                        boolean needSyncAgain = false;
                        SyncResult result = applySyncChunk(account, chunk, idRanges);
                        hasChanges |= result.changed;
                        // Overwritten for each chunk, so the flags and extras below reflect only
                        // the last chunk applied.
                        hasNewMessages = result.hadNewMessages;
                        mssIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", result.hasNewAttachments);
                        mssIntent.putExtra("EXTRA_HAS_NEW_IDENTITIES", result.hasNewIdentities);
                        // The loop ends unless the chunk reports both maxima and its own max is
                        // still below the user's max. For example, a chunk max of 100 against a
                        // user max of 250 fetches again after event 100.
                        if (chunk.isSetUserMaxEventId() && chunk.getChunkMaxEventId() > 0L) {
                            needSyncAgain = chunk.getChunkMaxEventId() < chunk.getUserMaxEventId();
                            startEventId = chunk.getChunkMaxEventId();
                        }
                        if (!needSyncAgain) {
                            break;
                        }
                    } while (true);
                }
                // Non-short-circuit "|" makes both sendReadStatus and sendDeleteStatus run even
                // when an earlier operand is already true.
                if (sendReadStatus(account, session, messageStoreSync) | hasChanges | sendDeleteStatus(account, session, messageStoreSync)) {
                    putIdExtras(mssIntent, account, idRanges);
                }
                if (!account.getPreferences().messagingPref.getValue()) {
                    EvernoteWebSocketService.start(this, account);
                } else {
                    schedulePollSync(account, intent, pendingChanges, hasNewMessages);
                }
                MiscUpgrade.upgradeAfterMessageSyncSuccessful();
                return true;
            }
            LOG.error("Cannot get message store client", null);
            return true;
        } catch (errors.EvernoteApiException e11) {
            LOG.error("", e11);
            return true;
        } catch (errors.EdamUserException e12) {
            LOG.error("", e12);
            return true;
        } catch (TException e13) {
            LOG.error("", e13);
            return true;
        } catch (errors.ClaimAlreadyLinkedException e14) {
            LOG.error("", e14);
            return true;
        } catch (Exception e15) {
            LOG.error("Unexpected error syncing messages", e15);
            return true;
        } finally {
            // Close failures are swallowed so the broadcast below is still sent.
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
            com.evernote.util.Global2.accountManager().putAccountInfo(mssIntent, account);
            mssIntent.putExtra("time_finished", System.currentTimeMillis());
            ContextExtensionsKt.sendEvernoteBroadcast(this, mssIntent);
            // A send action gets a retry delay only when no other sync was scheduled during this
            // run.
            if (isSendThreadAction && lastRunTime == Integer.MAX_VALUE) {
                long nextDelay = getNextRetryDelay(account);
                if (nextDelay > 0L) {
                    scheduleMessageSync(account, nextDelay);
                }
            }
        }
    }
}
