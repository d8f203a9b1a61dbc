/*
 * Queues and runs account syncs. startSync drops duplicate requests per account and queues an
 * intent whose extras runSync reads back through the service's currentIntent. runSync is
 * serialized on the class lock: it fetches the user when needed, runs the workspace sync, and
 * posts started, done or error events. Download walks chunks by USN and writes each one through
 * the account's content writer, while upload sends dirty notebooks, tags and notes and moves local
 * guids to the service's ones. Static volatile flags carry stop, disable and postpone requests and
 * the change flags that listeners read. The file also turns database rows back into service model
 * objects and sorts errors.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountLimits;
import app.account.LinkedNotebook;
import app.account.Note;
import app.account.NoteAttributes;
import app.account.Resource2;
import app.account.SavedSearch;
import app.account.SyncChunk;
import app.account.SyncState;
import app.account.SyncedNotebook;
import app.account.Tag;
import app.account.User;
import app.model.NotebookRestrictions;
import app.search.SyncChunkFilter;
import app.sharing.model.SharePrivilege;
import app.sync.WorkspaceSyncer;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global2;
import com.evernote.util.ThumbnailUtil;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.ErrorCode;
import errors.EvernoteApiException;
import io.reactivex.Observable;
import io.reactivex.Single;
import logging.Logger2;
import model.ResourceAttributes;
import remote.RemoteNotebook;
import types.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sync engine. A sync of one account asks the service for its sync state, downloads the chunks
 * after the last stored USN (notebooks, tags, notes, resources, linked notebooks and what was
 * expunged) into the account's local store, then sends the local changes (dirty notebooks, tags and
 * notes) and keeps the stored USN in step with what the service answered. Linked and business
 * notebooks are synced the same way through their own sessions. Syncs are queued per account and run
 * one at a time on this job service; {@link #runSync()} runs one on the calling thread.
 */
public class SyncService extends EvernoteJobIntentService {

    public static final Logger2 LOG = Logger2.forClass(SyncService.class);

    /**
     * Intent extras that startSync writes; runSync reads the sync type and the refresh flag back
     * from the intent being handled, and EXTRA_MESSAGES holds the inverse of
     * SyncOptions.skipMessages.
     */
    public static final String EXTRA_MESSAGES = "messages";
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    public static final String EXTRA_REFRESH_USER = "refresh_user";
    public static final String EXTRA_REASON = "reason";

    /** Directions of {@link #performSync}: down, up or both. */
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = 2;
    /**
     * Both bits are set (1 | 2 = 3), so performSync's tests against DIRECTION_DOWN and
     * DIRECTION_UP both pass; passing 1 alone skips the upload and the uploaded-space update that
     * follows it.
     */
    public static final int DIRECTION_BOTH = DIRECTION_DOWN | DIRECTION_UP;

    /** How many entries one chunk may hold. */
    static final int CHUNK_SIZE = 100;

    /** The columns of a linked notebook row that {@link #readLinkedNotebook(Cursor)} reads. */
    public static final String[] LINKED_NOTEBOOK_PROJECTION = {"guid", "usn", "share_name", "user_name", "shard_id",
            "share_key", "uri", "notebook_guid", "notestore_url", "web_prefix_url", "stack", "business_id"};

    /**
     * The columns of a linked notebook row that {@link #readLinkedNotebook(Cursor)} reads, with the notebook's guid in
     * its owner's store at 10 and the owner's user id at 19, where {@link SharedNotebookRecord#CONVERTER} reads them.
     */
    public static final String[] NOTEBOOK_PROJECTION = {"guid", "usn", "share_name", "user_name", "shard_id",
            "share_key", "uri", "uploaded", "sync_mode", "dirty", "notebook_guid", "notestore_url", "web_prefix_url",
            "stack", "permissions", "business_id", "subscription_settings", "are_subscription_settings_dirty",
            "share_id", "user_id"};

    /** The columns of a personal notebook row that {@link #fromCursor(Cursor)} reads. */
    public static final String[] PERSONAL_NOTEBOOK_PROJECTION = {"guid", "name", "usn", "stack", "service_created",
            "service_updated", "published", "published_uri", "published_description"};

    /**
     * Lets query code turn a linked notebook row into a LinkedNotebook with the same column-name
     * reads as readLinkedNotebook, so a missing column comes back as null or 0 instead of failing.
     */
    public static final query.Converter<LinkedNotebook> LINKED_NOTEBOOK_CONVERTER = SyncService::readLinkedNotebook;

    /**
     * Guards pendingAccounts and runningAccounts together; every read or change of either in this
     * class happens inside a block synchronized on it, so the set add and the list add in
     * startSync form one step for other threads.
     */
    static final Object syncLock = new Object();
    /** Accounts whose requested sync has not finished yet, once for each sync queued or running. */
    static final List<Account> pendingAccounts = new ArrayList<>();
    /** Accounts queued on this service whose sync has not started yet. */
    static final Set<Account> runningAccounts = new HashSet<>();

    /**
     * The thread running runSync's body, null between syncs; isSyncThread compares against it, and
     * disableSync polls it to learn when the running sync has ended.
     */
    private static volatile Thread syncThread;
    /**
     * The account whose sync has passed runSync's checks and is running now; runSync's finally
     * clears it, so an account that is only queued is never active.
     */
    private static volatile Account activeAccount;
    /**
     * Checked only in startSync: while it is set, new requests are dropped, but a request already
     * queued still runs.
     */
    private static volatile boolean syncBlocked;
    /**
     * Set by disableSync; unlike syncBlocked it is also checked inside runSync, which waits up to
     * a minute for it to clear and then gives up.
     */
    private static volatile boolean syncDisabled;
    /**
     * Starts true; when false, runSync returns early for syncs of type BACKGROUND and for no other
     * type.
     */
    private static volatile boolean backgroundSync = true;
    private static volatile boolean offlineSelectionActive;
    /**
     * Wall-clock millis before which a BACKGROUND sync returns early; it is 0 at start, so nothing
     * is postponed until postponeSync sets it.
     */
    private static volatile long postponedUntil;
    /**
     * Cooperative stop flag: checkStopped throws between chunks and between notes while it is set.
     * runSync sets it back to false when a sync starts, so it acts on the sync that is under way.
     */
    private static volatile boolean stopRequested;

    // What the last applied chunks changed, for the listeners that refresh after a sync.
    private static volatile boolean activeRemindersDirty;
    /**
     * This flag and doneRemindersDirty are written only through their setters, and
     * clearChangeFlags does not reset them, so they keep their value from one sync to the next.
     */
    private static volatile boolean doneRemindersDirty;
    private static volatile boolean remindersChanged;
    private static volatile boolean reminderOrderChanged;
    private static volatile boolean reminderDoneChanged;
    private static volatile boolean timedRemindersUpdated;
    private static volatile boolean untimedRemindersUpdated;
    private static volatile boolean timedReminderFound;
    private static volatile boolean untimedReminderFound;
    /**
     * Set by storeNotebook and by chunks that expunge notebooks; after the workspace sync, runSync
     * posts NotebookUpdatedEvent when it is set.
     */
    private static volatile boolean notebookChanged;
    /**
     * Set when any applied chunk carried notes; runSync passes it in the SyncDoneEvent.
     */
    private static volatile boolean noteContentChanged;

    /** Why a sync was asked for; SyncDone carries it as its ordinal. */
    public enum SyncType {
        /**
         * syncNow, forceRefresh and requestResync ask with this type. The ordinal is what travels
         * in the intent, so reordering these constants changes how queued intents are read.
         */
        MANUAL,
        FOREGROUND,
        /**
         * The only type runSync may skip: when background sync is off, or postponeSync was called
         * less than ten seconds earlier.
         */
        BACKGROUND,
        /**
         * The default type: SyncOptions maps a null type to it, and runSync uses it when there is
         * no intent or the intent has no type extra.
         */
        BY_APP_IMP
    }

    /** The sync types under the name some callers give them. */
    public static final class SyncMode {
        /**
         * These are the same instances as SyncType's constants, so == comparisons between the two
         * names hold.
         */
        public static final SyncType MANUAL = SyncType.MANUAL;
        public static final SyncType FOREGROUND = SyncType.FOREGROUND;
        public static final SyncType BY_APP_IMP = SyncType.BY_APP_IMP;
    }

    /** The sync types under the name some callers give them. */
    public static final class SyncTrigger {
        public static final SyncType BY_APP_IMP = SyncType.BY_APP_IMP;
    }

    /** The sync types under the name some callers give them. */
    public static final class SyncReason {
        public static final SyncType MANUAL = SyncType.MANUAL;
        public static final SyncType BY_APP_IMP = SyncType.BY_APP_IMP;
    }

    /**
     * What one sync request asks for: the account (the current one when none), whether the user and
     * premium info are fetched again first, the sync type, and whether message sync is left out.
     */
    public static class SyncOptions {
        /**
         * Null means startSync syncs the account manager's current account as it is at the moment
         * the request is queued.
         */
        @Nullable
        public final Account account;
        public final boolean refreshUser;
        @NonNull
        public final SyncType type;
        public final boolean skipMessages;

        /**
         * A null type becomes BY_APP_IMP, so type is never null once constructed.
         */
        public SyncOptions(@Nullable Account account, boolean refreshUser, @Nullable SyncType type, boolean skipMessages) {
            this.account = account;
            this.refreshUser = refreshUser;
            this.type = type != null ? type : SyncType.BY_APP_IMP;
            this.skipMessages = skipMessages;
        }

        /**
         * Current account, with message sync included.
         */
        public SyncOptions(boolean refreshUser, @Nullable SyncType type) {
            this(null, refreshUser, type, false);
        }

        public SyncOptions(@Nullable SyncType type) {
            this(false, type);
        }

        /**
         * Current account, no user refresh, type BY_APP_IMP, messages included.
         */
        public SyncOptions() {
            this(SyncType.BY_APP_IMP);
        }

        @Override
        public String toString() {
            // Leaves the account out, so the log line that startSync writes names only the
            // options.
            return "SyncOptions{type=" + type + ", refreshUser=" + refreshUser + ", skipMessages=" + skipMessages + '}';
        }
    }

    /**
     * One queued request on this service: runs the sync of its account, turns a failure into a log
     * line, and then drops the account from the pending ones.
     */
    static class SyncTask {
        final SyncService service;
        final Context context;
        final Intent intent;

        SyncTask(SyncService service, Context context, Intent intent) {
            this.service = service;
            this.context = context;
            this.intent = intent;
        }

        /**
         * No scheduler is given, so the callable runs on the calling thread inside subscribe;
         * onHandleWork relies on this, since it clears currentIntent as soon as run returns.
         * onErrorReturn turns a failure into a value, so the consumer passed to subscribe runs
         * after success and after failure alike.
         */
        void run(@NonNull Account account) {
            Single.fromCallable(new SyncCallable(this, account))
                    .onErrorReturn(new SyncErrorHandler(this, account))
                    .subscribe(new AccountRemovalConsumer(this));
        }
    }

    // ---- starting syncs ----

    /**
     * Queues a sync of the options' account on this service. Every place that asks for a sync comes
     * here, with a few words on why for the log.
     */
    public static void startSync(@Nullable Context context, @NonNull SyncOptions options, @Nullable String reason) {
        // The options' account wins; otherwise the current account is taken at this moment, so a
        // later account switch does not change what this request syncs.
        Account account = options.account != null ? options.account : Global2.accountManager().getAccount();
        // A request for a missing or logged-out account ends here with a log line; nothing is
        // queued.
        if (account == null || !account.isLoggedIn()) {
            LOG.info("startSync - no logged in account: " + reason, null);
            return;
        }
        // Both flags drop the request here; syncDisabled is checked again in runSync for requests
        // that were queued before it was set.
        if (syncBlocked || syncDisabled) {
            LOG.info("startSync - sync is blocked or disabled: " + reason, null);
            return;
        }
        synchronized (syncLock) {
            // Set.add returns false when the account is already in runningAccounts, so a second
            // request made while one is queued is dropped even if its options differ, and its
            // refresh flag or type is not applied. Each request that gets past this check adds one
            // entry to the pending list.
            if (!runningAccounts.add(account)) {
                LOG.info("startSync - already queued: " + reason, null);
                return;
            }
            pendingAccounts.add(account);
        }
        LOG.info("startSync - " + options + " reason: " + reason, null);
        // A null context falls back to the application context.
        Intent intent = new Intent(context != null ? context : Evernote.getAppContext(), SyncService.class);
        // onHandleWork reads the account back with getAccountFromIntent and ignores an intent that
        // has none.
        Global2.accountManager().putAccountInIntent(intent, account);
        intent.putExtra(EXTRA_MESSAGES, !options.skipMessages);
        // The type travels as its ordinal; runSync indexes SyncType.values() with it.
        intent.putExtra(EXTRA_SYNC_TYPE, options.type.ordinal());
        intent.putExtra(EXTRA_REFRESH_USER, options.refreshUser);
        intent.putExtra(EXTRA_REASON, reason);
        EvernoteJobIntentService.enqueue(SyncService.class, intent);
    }

    /**
     * The convenience forms from here down only fill in SyncOptions and a reason string for the
     * log; each of them ends in the startSync above.
     */
    public static void startSync(@Nullable Account account, @NonNull SyncType type, @Nullable String reason) {
        startSync(Evernote.getAppContext(), new SyncOptions(account, false, type, false), reason);
    }

    public static void startSync() {
        startSync(null, SyncType.BY_APP_IMP, "startSync");
    }

    public static void startSync(@NonNull BaseSession session) {
        startSync(session.getLoggedInAccount(), SyncType.BY_APP_IMP, "startSync(session)");
    }

    public static void requestSync(@NonNull BaseSession session) {
        startSync(session.getLoggedInAccount(), SyncType.BY_APP_IMP, "requestSync(session)");
    }

    /**
     * A null account reaches startSync as a null options account, which then stands for the
     * current account.
     */
    public static void requestSync(@Nullable Account account) {
        startSync(account, SyncType.BY_APP_IMP, "requestSync(account)");
    }

    /**
     * An unknown id gives a null account, which startSync then replaces with the current account.
     */
    public static void requestSync(int userId) {
        startSync(Global2.accountManager().getAccountById(userId), SyncType.BY_APP_IMP, "requestSync(userId)");
    }

    /** A sync of the current account; {@code refreshUser} fetches the user info first. */
    public static void requestSync(boolean refreshUser) {
        startSync(Evernote.getAppContext(), new SyncOptions(refreshUser, SyncType.BY_APP_IMP), "requestSync");
    }

    /** Tells the listeners of the event, then syncs its account. */
    public static void requestSync(@NonNull SyncEvent event, boolean ordered) {
        // The event goes out before the sync is queued, so listeners see it even when startSync
        // drops the request.
        postEvent(event, ordered);
        startSync(event.getAccount(), SyncType.BY_APP_IMP, "requestSync(" + event.getClass().getSimpleName() + ")");
    }

    public static void syncNow() {
        startSync(null, SyncType.MANUAL, "syncNow");
    }

    public static void scheduleSync(@Nullable Account account) {
        startSync(account, SyncType.BY_APP_IMP, "scheduleSync");
    }

    /** Fetches the user again and syncs. */
    public static void forceRefresh(@Nullable Account account) {
        // refreshUser true makes runSync fetch the user and premium info before the workspace sync
        // runs.
        startSync(Evernote.getAppContext(), new SyncOptions(account, true, SyncType.MANUAL, false), "forceRefresh");
    }

    /** Syncs once more after the running sync of the current account. */
    public static void requestResync() {
        Account account = Global2.accountManager().getAccount();
        synchronized (syncLock) {
            // Taking the account out of the queued set first lets the startSync below pass its
            // duplicate check even while a sync for it is queued or running; the new run then
            // waits on runSync's class lock behind the current one.
            runningAccounts.remove(account);
        }
        startSync(account, SyncType.MANUAL, "requestResync");
    }

    /** Keeps background syncs off for a short while (a drag in the note list is going on). */
    public static void postponeSync() {
        // Example: called at time t, a BACKGROUND sync checked before t + 10000 returns at once,
        // and calling again pushes the end further out; other sync types are not affected.
        postponedUntil = System.currentTimeMillis() + 10_000L;
    }

    public static void onSyncAlreadyRunning() {
        LOG.info("manual sync asked while a sync is running", null);
    }

    /**
     * Syncs the current account on the calling thread and returns when done.
     */
    public static void runSync() {
        // Unlike startSync, this skips the queue, the duplicate check and the blocked flag; it
        // only needs a logged-in current account.
        Account account = Global2.accountManager().getAccount();
        if (account == null || !account.isLoggedIn()) {
            return;
        }
        synchronized (syncLock) {
            // Counted as pending so that isSyncRunning reports it while it runs; the finally
            // removes one matching entry, which leaves any entry that startSync added for the same
            // account.
            pendingAccounts.add(account);
        }
        try {
            // With no service, runSync uses type BY_APP_IMP and no user refresh (unless the
            // account has never synced), and it rethrows a failure so that it lands in the catch
            // here; messages are synced afterwards only on success.
            runSync(null, account, Evernote.getAppContext(), true);
        } catch (Exception e) {
            LOG.error("runSync - failed", e);
        } finally {
            synchronized (syncLock) {
                pendingAccounts.remove(account);
            }
            // Posted whether the sync succeeded, failed or returned early.
            postEvent(new SyncEvent.AccountSyncCompletedEvent(account), false);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        if (account == null) {
            return;
        }
        // Stored on the instance so that runSync, which receives this service, can read the extras
        // of the intent being handled; it is cleared in finally so that a later direct call sees
        // no intent.
        currentIntent = intent;
        try {
            new SyncTask(this, this, intent).run(account);
        } finally {
            currentIntent = null;
        }
    }

    // ---- one sync ----

    /**
     * Syncs one account: sync state, download, upload, linked notebooks, then the done (or error)
     * event. Messages follow when asked.
     */
    static synchronized void runSync(@Nullable SyncService service, @NonNull Account account, @NonNull Context context,
            boolean messages) throws Exception {
        // The account may have logged out while its request waited in the queue.
        if (!account.isLoggedIn()) {
            return;
        }
        // Blocks this thread for up to a minute while sync is disabled; the check after it catches
        // the case where sync was still disabled when the wait ran out.
        waitWhileDisabled();
        if (syncDisabled) {
            LOG.info("runSync - sync is disabled", null);
            return;
        }
        SyncType type = SyncType.BY_APP_IMP;
        boolean refreshUser = false;
        if (service != null) {
            // the intent that this service handles now; each queued intent carries its own options
            Intent intent = service.currentIntent;
            if (intent != null) {
                // getIntExtra's default keeps BY_APP_IMP for intents that have no type extra.
                type = SyncType.values()[intent.getIntExtra(EXTRA_SYNC_TYPE, SyncType.BY_APP_IMP.ordinal())];
                refreshUser = intent.getBooleanExtra(EXTRA_REFRESH_USER, false);
            }
        }
        if (type == SyncType.BACKGROUND && (!backgroundSync || System.currentTimeMillis() < postponedUntil)) {
            LOG.info("runSync - background sync is off for now", null);
            return;
        }
        // Resets the stop flag, records who is syncing and clears the change flags before anything
        // is applied, so the flags read after the workspace sync describe only this run.
        stopRequested = false;
        activeAccount = account;
        syncThread = Thread.currentThread();
        clearChangeFlags();
        postEvent(new SyncEvent.SyncStarted(account), false);
        try {
            EvernoteSession session = EvernoteService.getSessionForAccount(account);
            // A last sync time of 0 means the account has not finished a sync here, so user and
            // premium info are fetched even without the refresh extra.
            if (refreshUser || account.getInfo().getLastSyncTime() == 0) {
                saveUserAndPremiumInfo(session, context, session.refreshUser(), account);
            }
            // Both directions are asked for; the USN this returns is the one reported in
            // SyncDoneEvent.
            int usn = WorkspaceSyncer.Companion.runSyncService(account, session, context, DIRECTION_BOTH);
            if (notebookChanged) {
                // the screens and waiters that show notebooks (a note waiting for the default one) look again
                postEvent(new SyncEvent.NotebookUpdatedEvent(account), false);
            }
            // The same timestamp is stored as the last sync time and sent in the done event;
            // syncPrimaryNotes compares the service's full-sync-before time against the stored
            // value.
            long now = System.currentTimeMillis();
            account.getInfo().setLastSyncTime(now);
            // A success resets the foreground back-off for the account; the catch below sets a
            // back-off delay instead.
            Global2.foregroundSync().resetBackOff(account);
            postEvent(new SyncEvent.SyncDoneEvent(account, usn, true, type, now, noteContentChanged, false, -1), false);
        } catch (Exception e) {
            LOG.error("runSync - failed for " + account, e);
            // handleSyncError drops the session on an auth error before the error event goes out.
            handleSyncError(context, account, e);
            Global2.foregroundSync().setBackOffDelay(account, "Personal");
            postEvent(new SyncEvent.SyncErrorEvent(account, e.getMessage(), e.getClass().getName()), false);
            // Only direct callers such as runSync() get the exception back; on the service the
            // failure ends here after the error event, and messages are still synced below.
            if (service == null) {
                throw e;
            }
        } finally {
            // Cleared whether the sync ended normally or not; disableSync waits for syncThread to
            // become null.
            syncThread = null;
            activeAccount = null;
        }
        if (messages) {
            MessageSyncService.startSync(account);
        }
    }

    /** The intent that {@link #onHandleWork} handles now. */
    private Intent currentIntent;

    @Override
    public boolean onStopCurrentWork() {
        // Sets the shared flag, so the running sync throws at its next checkStopped, whichever
        // account it serves.
        stopRequested = true;
        return super.onStopCurrentWork();
    }

    /**
     * The sync itself, in {@code direction}: down, up or both, then the account's linked and business
     * notebooks. Returns the account's USN after the sync.
     */
    public static int performSync(@NonNull EvernoteSession session, @NonNull Context context, @NonNull Account account,
            int direction) throws Exception {
        // One connection serves maintenance, download and upload of the account's own data. It is
        // closed before linked notebooks sync, as each of them opens its own.
        SyncConnection connection = session.getSyncConnection();
        try {
            // Maintenance runs before download, so when the trash expunge is the account's only
            // change since the stored USN, advanceUsn moves past it and the download does not
            // fetch it again.
            runMaintenanceTasks(account, session, connection);
            if ((direction & DIRECTION_DOWN) != 0) {
                syncPrimaryNotes(account, false, session, connection);
            }
            if ((direction & DIRECTION_UP) != 0) {
                // Notebooks and tags go up before notes, so a new note's notebook and tags already
                // carry the service's guids in the local rows when the note is read and sent.
                pushPrimaryNote(false, account, session, connection);
                pushDirtyNotes(account, session, connection);
                // the used space counts what this sync uploaded
                account.getInfo().setUploaded(session.getSyncState(connection).getUploaded());
            }
        } finally {
            connection.close();
        }
        // Linked notebooks sync only when downloading; an upload-only call leaves them, their
        // dirty notes included, for a later sync.
        if ((direction & DIRECTION_DOWN) != 0) {
            syncLinkedNotebooks(context, account, session);
        }
        // This is the stored USN after download and any advanceUsn steps, which need not equal the
        // service's update count.
        return UsnStore.getUsn(account);
    }

    /**
     * Polls every 100 ms for 60 s at most; it returns either when sync is enabled again or when
     * time runs out, and the caller checks which of the two happened.
     */
    private static void waitWhileDisabled() throws InterruptedException {
        long until = System.currentTimeMillis() + 60_000L;
        while (syncDisabled && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
    }

    /**
     * The IllegalStateException propagates up to runSync's catch, so a stop is reported as a sync
     * error; syncLinkedNotebooks catches it for each notebook and moves on to the next one.
     */
    private static void checkStopped() {
        if (stopRequested) {
            throw new IllegalStateException("sync stopped");
        }
    }

    /** Work that the account asked to be done with the next sync, such as emptying the trash. */
    private static void runMaintenanceTasks(Account account, EvernoteSession session, SyncConnection connection)
            throws Exception {
        AccountInfo2 info = account.getInfo();
        // The task is marked done only after the service call, the local delete and the USN step,
        // so a failure on the way makes the next sync try it again.
        if (!info.isMaintenanceTaskDone(AccountInfo2.MaintenanceTask.EMPTY_TRASH)) {
            // the trash is emptied locally by the caller; the service forgets its inactive notes here
            int usn = session.expungeInactiveNotes(connection);
            account.getDatabaseHelper().getWritableDatabase().delete("notes", "is_active=0", null);
            advanceUsn(account, usn);
            info.markMaintenanceTaskDone(AccountInfo2.MaintenanceTask.EMPTY_TRASH);
        }
    }

    // ---- download ----

    /**
     * Downloads the account's changes since its stored USN, chunk by chunk; a full sync starts over
     * from 0 when the service says the local data predates what it kept.
     */
    public static void syncPrimaryNotes(@NonNull Account account, boolean notify, @NonNull BaseSession session,
            @NonNull SyncConnection connection) throws Exception {
        SyncState state = session.getSyncState(connection);
        // The used space is taken from the state before download; performSync updates it again
        // after upload.
        account.getInfo().setUploaded(state.getUploaded());
        int localUsn = UsnStore.getUsn(account);
        // Example: stored USN 250, last sync at 1000 and fullSyncBefore 900 give an incremental
        // sync from 250. A fullSyncBefore of 1200, or a stored USN of 0, gives a full sync from 0.
        boolean full = localUsn == 0 || state.getFullSyncBefore() > account.getInfo().getLastSyncTime();
        if (full) {
            localUsn = 0;
        }
        Global2.foregroundSync().setBackOffDelay(account, "Personal");
        Global2.foregroundSync().updateSyncDelay(account, "Personal", state);
        // An update count at or below the starting USN means there is nothing new; the stored USN
        // is left alone, even in the full case, where only the local variable was reset.
        if (state.getUpdateCount() <= localUsn) {
            LOG.info("syncPrimaryNotes - up to date at usn " + localUsn, null);
            return;
        }
        SyncChunkFilter filter = full ? SyncFilters.getFullSyncOptions() : SyncFilters.getSyncOptions();
        int afterUsn = localUsn;
        // Example with CHUNK_SIZE 100: from 250 toward an update count of 430, a chunk with high
        // USN 350 stores 350, the next one with 430 stores 430, and the loop ends. The USN is
        // stored after each chunk is applied, so a stop or failure resumes after the last applied
        // chunk.
        while (afterUsn < state.getUpdateCount()) {
            checkStopped();
            postEvent(new SyncEvent.ChunkStarted(account, afterUsn, state.getUpdateCount(), null, null, false), false);
            SyncChunk chunk = session.getFilteredSyncChunk(connection, afterUsn, CHUNK_SIZE, filter);
            applyChunk(account, session, connection, chunk, full);
            // A chunk without a high USN, or one that is not past afterUsn, ends the loop instead
            // of asking for the same range again and again.
            if (!chunk.isSetChunkHighUSN() || chunk.getChunkHighUSN() <= afterUsn) {
                break;
            }
            afterUsn = chunk.getChunkHighUSN();
            UsnStore.setUsn(account, afterUsn);
            postEvent(new SyncEvent.ChunkDone(account, afterUsn, localUsn, state.getUpdateCount(), null, null, false),
                    false);
        }
        // In a full sync the loop can end below the update count when no further chunk moves
        // forward; the stored USN is then set to the update count, so the next sync starts
        // incrementally from there.
        if (full && state.getUpdateCount() > afterUsn) {
            UsnStore.setUsn(account, state.getUpdateCount());
        }
        if (notify) {
            postEvent(new SyncEvent.NotebookUpdatedEvent(account), false);
        }
    }

    /** Applies one chunk to the local store: notebooks and tags first, as the notes refer to them. */
    static void applyChunk(Account account, BaseSession session, SyncConnection connection, SyncChunk chunk,
            boolean full) throws Exception {
        if (chunk.getNotebooks() != null) {
            for (SyncedNotebook notebook : chunk.getNotebooks()) {
                storeNotebook(account, notebook);
            }
        }
        if (chunk.getTags() != null) {
            Map<String, Tag> tags = new HashMap<>();
            for (Tag tag : chunk.getTags()) {
                tags.put(tag.getGuid(), tag);
            }
            storePersonalTags(account, tags, full);
        }
        // Notes go to LinkedNoteSyncHelper with this session and connection, and the flag tells
        // the done event that note content may have changed.
        if (chunk.getNotes() != null && !chunk.getNotes().isEmpty()) {
            LinkedNoteSyncHelper.updateNotes(account, chunk.getNotes(), session, connection);
            noteContentChanged = true;
        }
        // Resources are applied after their notes, one call for each guid.
        if (chunk.getResources() != null) {
            for (Resource2 resource : chunk.getResources()) {
                LinkedNoteSyncHelper.updateResource(account, session, connection, resource.getGuid(), resource);
            }
        }
        if (chunk.getLinkedNotebooks() != null) {
            for (LinkedNotebook linkedNotebook : chunk.getLinkedNotebooks()) {
                storeLinkedNotebook(account, linkedNotebook);
            }
        }
        if (chunk.getSearches() != null) {
            for (SavedSearch search : chunk.getSearches()) {
                storeSavedSearch(account, search);
            }
        }
        // Expunged guids are removed after the upserts: a note's tag links and resources go by
        // note_guid, a notebook's notes by notebook_guid, and a tag's links by tag_guid.
        expunge(account, chunk.getExpungedNotes(), ProviderUris.NoteUris.notesUri, "guid");
        expunge(account, chunk.getExpungedNotes(), ProviderUris.NoteTagUris.noteTagsUri, "note_guid");
        expunge(account, chunk.getExpungedNotes(), ProviderUris.ResourceUris.resourcesUri, "note_guid");
        expunge(account, chunk.getExpungedNotebooks(), ProviderUris.NotebookUris.notebooksUri, "guid");
        expunge(account, chunk.getExpungedNotebooks(), ProviderUris.NoteUris.notesUri, "notebook_guid");
        expunge(account, chunk.getExpungedTags(), ProviderUris.TagUris.tagsUri, "guid");
        expunge(account, chunk.getExpungedTags(), ProviderUris.NoteTagUris.noteTagsUri, "tag_guid");
        expunge(account, chunk.getExpungedLinkedNotebooks(), ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid");
        if (chunk.getExpungedNotebooks() != null && !chunk.getExpungedNotebooks().isEmpty()) {
            notebookChanged = true;
        }
    }

    /**
     * A null list does nothing; otherwise there is one delete per guid with column=?, so an empty
     * list issues no deletes.
     */
    private static void expunge(Account account, @Nullable List<String> guids, Uri uri, String column) {
        if (guids == null) {
            return;
        }
        for (String guid : guids) {
            account.deleter().delete(uri, column + "=?", new String[]{guid});
        }
    }

    /**
     * Writes a notebook from the service. A notebook changed here and not sent yet keeps its local
     * values; it goes up with this sync and then wins.
     */
    static void storeNotebook(Account account, SyncedNotebook notebook) {
        ContentValues values = new ContentValues();
        values.put("guid", notebook.getGuid());
        values.put("name", notebook.getName());
        values.put("usn", notebook.getUpdateSequenceNum());
        values.put("stack", notebook.getStack());
        values.put("service_created", notebook.getServiceCreated());
        values.put("service_updated", notebook.getServiceUpdated());
        values.put("published", notebook.isPublished());
        // The row is written clean, so a notebook that comes down is not sent back up.
        values.put("dirty", false);
        // A locally dirty row makes the service's copy be skipped entirely, including the
        // default-notebook and change-flag steps below; a missing row counts as clean.
        if (isDirty(account, ProviderUris.NotebookUris.notebooksUri, notebook.getGuid())) {
            LOG.info("storeNotebook - local changes win: " + notebook.getGuid(), null);
            return;
        }
        // The update by guid comes first; zero changed rows means there is no local row, so it is
        // inserted with offline false.
        if (account.getContentWriter().update(ProviderUris.NotebookUris.notebooksUri, values, "guid=?",
                new String[]{notebook.getGuid()}) == 0) {
            values.put("offline", false);
            account.getContentWriter().insert(ProviderUris.NotebookUris.notebooksUri, values);
        }
        if (notebook.isDefaultNotebook()) {
            // the account's default notebook is the one the service names so; new notes go there
            account.getInfo().setDefaultNotebookGuid(notebook.getGuid());
        }
        notebookChanged = true;
    }

    private static boolean isDirty(Account account, Uri uri, String guid) {
        try (Cursor cursor = account.getProvider().query(uri, new String[]{"dirty"}, "guid=?", new String[]{guid}, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
    }

    static void storeLinkedNotebook(Account account, LinkedNotebook linkedNotebook) {
        ContentValues values = new ContentValues();
        values.put("guid", linkedNotebook.getGuid());
        values.put("usn", linkedNotebook.getUpdateSequenceNum());
        values.put("share_name", linkedNotebook.getShareName());
        values.put("user_name", linkedNotebook.getUsername());
        values.put("shard_id", linkedNotebook.getShardId());
        values.put("share_key", linkedNotebook.getSharedNotebookGlobalId());
        values.put("uri", linkedNotebook.getUri());
        values.put("notestore_url", linkedNotebook.getNoteStoreUrl());
        values.put("web_prefix_url", linkedNotebook.getWebApiUrlPrefix());
        values.put("stack", linkedNotebook.getStack());
        // a notebook that a person shares has no business (NULL), so the personal notebook list counts it
        values.put("business_id", linkedNotebook.getBusinessId() > 0 ? (Integer) linkedNotebook.getBusinessId() : null);
        values.put("dirty", false);
        Uri uri = ProviderUris.LinkedNotebookUris.linkedNotebooksUri;
        // The update comes first. A new row also gets uploaded 0, which is the stored USN for this
        // notebook, so its first sync is full, plus sync_mode 1 and its remote_source.
        if (account.getContentWriter().update(uri, values, "guid=?", new String[]{linkedNotebook.getGuid()}) == 0) {
            values.put("uploaded", 0);
            values.put("sync_mode", 1);
            // the row's source: 1 for a notebook of the user's business, 0 for one shared by a person
            values.put("remote_source", linkedNotebook.getBusinessId() > 0 ? 1 : 0);
            account.getContentWriter().insert(uri, values);
            // New rows post LinkedNotebookAdded; existing rows post LinkedNotebookUpdatedEvent
            // with the guid.
            postEvent(new SyncEvent.LinkedNotebookAdded(account), false);
        } else {
            postEvent(new SyncEvent.LinkedNotebookUpdatedEvent(account, linkedNotebook.getGuid()), false);
        }
    }

    /** Writes a search saved on the service to saved_searches, where the search screen lists it. */
    static void storeSavedSearch(Account account, SavedSearch search) {
        ContentValues values = new ContentValues();
        values.put("name", search.getName());
        values.put("query", search.getQuery());
        values.put("format", search.getFormat());
        values.put("usn", search.getUpdateSequenceNum());
        values.put("dirty", false);
        Uri uri = ProviderUris.SavedSearchListUris.savedSearchesUri;
        // The guid serves only as the key for the update; it is added to the values only when
        // inserting.
        if (account.getContentWriter().update(uri, values, "guid=?", new String[]{search.getGuid()}) == 0) {
            values.put("guid", search.getGuid());
            account.getContentWriter().insert(uri, values);
        }
    }

    /** Writes the account's own tags; with {@code replaceAll} a tag name taken by a local one is merged into it. */
    public static void storePersonalTags(@NonNull Account account, @NonNull Map<String, Tag> tags, boolean replaceAll) {
        // Personal tags are stored without a linked notebook guid, which selects the dirty check
        // and the name merge in storeTags.
        storeTags(account, tags, ProviderUris.TagUris.tagsUri, null);
    }

    public static void storeLinkedNotebookTags(@NonNull Account account, @NonNull Map<String, Tag> tags,
            boolean replaceAll, @NonNull String linkedNotebookGuid) {
        // Tags are keyed by the linked notebook guid as well, so the same tag guid in two linked
        // notebooks stays as two rows.
        storeTags(account, tags, ProviderUris.LinkedTagUris.linkedTagsUri, linkedNotebookGuid);
    }

    public static void storeBusinessTags(@NonNull Account account, @NonNull Map<String, Tag> tags, boolean replaceAll) {
        // A non-null key is always passed, so business tags take storeTags' linked path and skip
        // the personal dirty check and name merge.
        String businessNotebookGuid = account.getInfo().getBusinessDefaultNotebookGuid();
        storeTags(account, tags, ProviderUris.LinkedTagUris.linkedTagsUri,
                businessNotebookGuid != null ? businessNotebookGuid : "");
    }

    private static void storeTags(Account account, Map<String, Tag> tags, Uri uri, @Nullable String linkedNotebookGuid) {
        for (Tag tag : tags.values()) {
            ContentValues values = new ContentValues();
            values.put("guid", tag.getGuid());
            values.put("name", tag.getName());
            values.put("parent_guid", tag.getParentGuid());
            values.put("usn", tag.getUpdateSequenceNum());
            values.put("dirty", false);
            String where = "guid=?";
            String[] args = {tag.getGuid()};
            if (linkedNotebookGuid != null) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
                where = "guid=? AND linked_notebook_guid=?";
                args = new String[]{tag.getGuid(), linkedNotebookGuid};
            } else {
                // A personal tag that was changed here and not sent yet keeps its local values, as
                // notebooks do.
                if (isDirty(account, uri, tag.getGuid())) {
                    continue;
                }
                // a tag made here under the same name before it went up: the service's one replaces it
                String localGuid = account.getNoteProvider().findTagGuidByName(tag.getName());
                // Example: a local tag named work with guid L and the service's tag work with guid
                // S make the provider merge L into S before S is written; a failed merge is logged
                // and S is still written.
                if (localGuid != null && !localGuid.equals(tag.getGuid())) {
                    try {
                        account.getNoteProvider().resolveLocalTagConflict(localGuid, tag.getGuid());
                    } catch (Exception e) {
                        LOG.error("storeTags - local tag " + localGuid + " not merged", e);
                    }
                }
            }
            if (account.getContentWriter().update(uri, values, where, args) == 0) {
                account.getContentWriter().insert(uri, values);
            }
        }
    }

    // ---- upload ----

    /**
     * Sends what a note upload needs first: the account's new and changed notebooks and tags.
     */
    public static void pushPrimaryNote(boolean notify, @NonNull Account account, @NonNull BaseSession session,
            @NonNull SyncConnection connection) throws Exception {
        uploadNotebookChanges(account, notify, session, connection);
        uploadTagChanges(account, session, connection);
    }

    /** Sends every dirty note of the account. */
    static void pushDirtyNotes(@NonNull Account account, @NonNull BaseSession session,
            @NonNull SyncConnection connection) throws Exception {
        // Guids are collected and the cursor closed before any network call, so the upload does
        // not keep a cursor open.
        List<String> guids = new ArrayList<>();
        // Ordered by usn ascending, so notes never sent (usn 0) go first.
        try (Cursor cursor = account.getProvider().query(ProviderUris.NoteUris.allNotesUri, new String[]{"guid"},
                "dirty=1", null, "usn ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        }
        for (String guid : guids) {
            checkStopped();
            // notify false: these upload events go out unordered.
            pushDirtyNote(account, false, session, connection, guid);
        }
    }

    /**
     * Sends one dirty note: made on the service when it never went up (usn 0), else updated. The
     * service's guid and USN then replace the local ones and the note is clean.
     */
    public static void pushDirtyNote(@NonNull Account account, boolean notify, @NonNull BaseSession session,
            @NonNull SyncConnection connection, @NonNull String guid) throws Exception {
        Note note;
        // A note that is no longer dirty, or is gone, by the time its turn comes is skipped
        // without an error.
        try (Cursor cursor = account.getProvider().query(ProviderUris.NoteUris.allNotesUri, null, "guid=? AND dirty=1",
                new String[]{guid}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // withRelations true reads the tag guids and the resources with their file data, so
            // the upload carries them.
            note = readNote(account, cursor, true);
        }
        String content = readContent(account, guid, false);
        // Without an ENML file, the content, hash and length stay as read from the row; with one,
        // the hash and length are worked out from its UTF-8 bytes, so they match what is sent.
        if (content != null) {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            note.setContent(content);
            note.setContentHash(NoteStoreClientFactory.hash(bytes));
            note.setContentLength(bytes.length);
        }
        // usn 0 marks a note that never reached the service.
        boolean isNew = note.getUpdateSequenceNum() == 0;
        if (isNew) {
            // Local guids are cleared so that the service assigns its own to the note and to its
            // resources.
            note.setGuid(null);
            if (note.getResources() != null) {
                for (Resource2 resource : note.getResources()) {
                    resource.setGuid(null);
                    resource.setNoteGuid(null);
                }
            }
        }
        Note sent = isNew ? session.createNote(connection, note) : session.updateNote(connection, note);
        LOG.info("pushDirtyNote - " + guid + " -> " + sent.getGuid() + " usn " + sent.getUpdateSequenceNum(), null);

        // The old guid is passed only when the service's guid differs; when both are equal the
        // helper gets null.
        LinkedNoteSyncHelper.updateNoteGuidsAndUsn(account, guid.equals(sent.getGuid()) ? null : guid, sent);
        if (!guid.equals(sent.getGuid())) {
            // The note's files (its ENML and its resources' data) are kept under its guid: they go with it.
            File files = new File(account.getLocalStore().getNotePath2(guid, false, false));
            // The directory is moved only when it exists; a failed rename is logged and the sync
            // goes on, and the files stay under the old guid.
            if (files.isDirectory() && !files.renameTo(new File(account.getLocalStore().getNotePath2(sent.getGuid(), false, true)))) {
                LOG.warn("pushDirtyNote - the files of " + guid + " could not follow it to " + sent.getGuid(), null);
            }
        }
        // Matched by the service's guid, so the row must already carry it at this point for the
        // note to be marked clean.
        ContentValues clean = new ContentValues();
        clean.put("dirty", false);
        clean.put("content_hash", sent.getContentHash());
        clean.put("content_length", sent.getContentLength());
        account.getContentWriter().update(ProviderUris.NoteUris.notesUri, clean, "guid=?", new String[]{sent.getGuid()});
        if (sent.getResources() != null) {
            for (Resource2 resource : sent.getResources()) {
                ContentValues resourceValues = new ContentValues();
                resourceValues.put("guid", resource.getGuid());
                resourceValues.put("usn", resource.getUpdateSequenceNum());
                resourceValues.put("dirty", false);
                // Each returned resource is matched to its local row by note guid and by the hex
                // of its body hash, which does not depend on guids; the row then takes the
                // service's resource guid and USN.
                account.getContentWriter().update(ProviderUris.ResourceUris.resourcesUri, resourceValues,
                        "note_guid=? AND lower(hex(hash))=?", new String[]{sent.getGuid(),
                                NoteStoreClientFactory.bytesToHex(resource.getData().getBodyHash())});
            }
        }
        // Skipped only for a new note whose guid came back unchanged; the sync error is looked up
        // under the local guid.
        if (!isNew || !guid.equals(sent.getGuid())) {
            clearSyncError(account, guid, null);
        }
        // When the service numbers the note one past the stored USN, the stored USN moves to it,
        // so the next download skips this note.
        advanceUsn(account, sent.getUpdateSequenceNum());
        // notify chooses ordered delivery for this event.
        postEvent(noteUploaded(account, sent, guid, null), notify);
    }

    private static SyncEvent noteUploaded(Account account, Note sent, String oldGuid, @Nullable String linkedNotebookGuid) {
        // The content class and the hex hash are null when the note has no attributes or no hash.
        String contentClass = sent.getAttributes() != null ? sent.getAttributes().getContentClass() : null;
        String hash = sent.getContentHash() != null ? NoteStoreClientFactory.bytesToHex(sent.getContentHash()) : null;
        // The flag after the two -1 arguments is 1 when a linked notebook guid is given, else 0.
        return new SyncEvent.NoteUploaded(account, sent.getGuid(), oldGuid, sent.getTitle(), sent.getUpdateSequenceNum(),
                -1, -1, linkedNotebookGuid != null ? 1 : 0, linkedNotebookGuid, contentClass, hash, true, false,
                sent.isActive(), sent.getNotebookGuid());
    }

    /** The note's ENML as stored beside the note, or null when none is kept. */
    @Nullable
    private static String readContent(Account account, String guid, boolean linked) {
        try {
            File file = new File(account.getLocalStore().getEnmlPath(guid, linked, false, false));
            // A missing file is not an error: the method returns null, and callers then leave the
            // note's content unset.
            if (!file.exists()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                return new String(NoteStoreClientFactory.toByteArray(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Read errors are logged and treated as if there were no file.
            LOG.warn("readContent - " + guid, e);
            return null;
        }
    }

    /** Sends the account's new and changed notebooks; a deleted one is expunged on the service (with its notes). */
    public static void uploadNotebookChanges(@NonNull Account account, boolean notify, @NonNull BaseSession session,
            @NonNull SyncConnection connection) throws Exception {
        List<String> deleted = new ArrayList<>();
        // Deleted notebooks are handled first, so a deleted one is not also sent as a change
        // below.
        try (Cursor cursor = account.getProvider().query(ProviderUris.NotebookUris.notebooksUri, new String[]{"guid", "usn"},
                "dirty=1 AND deleted=1", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Only a notebook that reached the service (usn above 0) is expunged there; one
                // that never went up is only dropped locally. The expunge's USN goes through
                // advanceUsn.
                if (cursor.getInt(1) > 0) {
                    advanceUsn(account, connection.getClient().expungeNotebook(session.getAuthenticationToken(),
                            cursor.getString(0)));
                }
                deleted.add(cursor.getString(0));
            }
        }
        // Rows are deleted after the cursor is closed, not while iterating over it.
        for (String guid : deleted) {
            account.deleter().delete(ProviderUris.NotebookUris.notebooksUri, "guid=?", new String[]{guid});
        }
        List<SyncedNotebook> dirty = new ArrayList<>();
        try (Cursor cursor = account.getProvider().query(ProviderUris.NotebookUris.notebooksUri, PERSONAL_NOTEBOOK_PROJECTION,
                "dirty=1 AND deleted=0", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                dirty.add(fromCursor(cursor));
            }
        }
        for (SyncedNotebook notebook : dirty) {
            String localGuid = notebook.getGuid();
            SyncedNotebook sent;
            // usn 0: the notebook is created on the service with a cleared guid, then every local
            // reference moves to the service's guid. Otherwise it is updated, and the returned USN
            // becomes the notebook's.
            if (notebook.getUpdateSequenceNum() == 0) {
                notebook.setGuid(null);
                sent = session.createNotebook(connection, notebook);
                replacePersonalNotebookGuid(account, localGuid, sent.getGuid());
            } else {
                int usn = session.updateNotebook(connection, notebook);
                notebook.setUpdateSequenceNum(usn);
                sent = notebook;
            }
            ContentValues values = new ContentValues();
            values.put("usn", sent.getUpdateSequenceNum());
            values.put("dirty", false);
            // Matched by the service's guid, which replacePersonalNotebookGuid has already written
            // into the row.
            account.getContentWriter().update(ProviderUris.NotebookUris.notebooksUri, values, "guid=?",
                    new String[]{sent.getGuid()});
            advanceUsn(account, sent.getUpdateSequenceNum());
            // The event carries both guids, so listeners can swap the local guid for the service's
            // one.
            postEvent(new SyncEvent.NotebookUploadedEvent(account, sent.getGuid(), localGuid), notify);
        }
    }

    /** Sends the changes of the account's linked and business notebooks. */
    public static void uploadLinkedNotebookChanges(@NonNull Account account, boolean notify, boolean business,
            @NonNull BaseSession session, @NonNull SyncConnection connection) throws Exception {
        List<LinkedNotebook> dirty = new ArrayList<>();
        try (Cursor cursor = account.getProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                LINKED_NOTEBOOK_PROJECTION, "dirty=1", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                dirty.add(readLinkedNotebook(cursor));
            }
        }
        for (LinkedNotebook linkedNotebook : dirty) {
            // Example: business true keeps only rows with a business id above 0; business false
            // keeps only rows with 0 or less.
            if (business != (linkedNotebook.getBusinessId() > 0)) {
                continue;
            }
            ContentValues values = new ContentValues();
            int usn;
            // usn 0 counts as new only for a business session; anywhere else a usn-0 row is sent
            // with updateLinkedNotebook.
            if (linkedNotebook.getUpdateSequenceNum() == 0 && session instanceof BusinessSession) {
                // made on this device: the business makes the notebook and shares it back
                SyncedNotebook notebook = new SyncedNotebook();
                notebook.setName(linkedNotebook.getShareName());
                notebook.setStack(linkedNotebook.getStack());
                SyncedNotebook sent = ((BusinessSession) session).createNotebookInBusiness(notebook);
                usn = sent.getUpdateSequenceNum();
                // The row keeps its own guid; only notebook_guid points at the notebook the
                // business made.
                values.put("notebook_guid", sent.getGuid());
            } else {
                usn = connection.getClient().updateLinkedNotebook(session.getAuthenticationToken(), linkedNotebook);
            }
            values.put("usn", usn);
            values.put("dirty", false);
            account.getContentWriter().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid=?",
                    new String[]{linkedNotebook.getGuid()});
            advanceUsn(account, usn);
            postEvent(new SyncEvent.LinkedNotebookUpdatedEvent(account, linkedNotebook.getGuid()), notify);
        }
    }

    /** Sends the account's new and changed tags. */
    static void uploadTagChanges(@NonNull Account account, @NonNull BaseSession session,
            @NonNull SyncConnection connection) throws Exception {
        List<Tag> dirty = new ArrayList<>();
        try (Cursor cursor = account.getProvider().query(ProviderUris.TagUris.tagsUri,
                new String[]{"guid", "name", "parent_guid", "usn"}, "dirty=1", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Tag tag = new Tag();
                tag.setGuid(cursor.getString(0));
                tag.setName(cursor.getString(1));
                tag.setParentGuid(cursor.getString(2));
                tag.setUpdateSequenceNum(cursor.getInt(3));
                dirty.add(tag);
            }
        }
        // index and dirty.size() give listeners progress: the k-th tag sent carries k-1 and the
        // total.
        int index = 0;
        for (Tag tag : dirty) {
            String localGuid = tag.getGuid();
            int usn;
            // usn 0: the tag is created with a cleared guid, and the service's guid is put back on
            // the tag object so that the row update below finds the row after replaceTagGuid has
            // renamed it.
            if (tag.getUpdateSequenceNum() == 0) {
                tag.setGuid(null);
                Tag sent = session.createTag(connection, tag);
                usn = sent.getUpdateSequenceNum();
                tag.setGuid(sent.getGuid());
                replaceTagGuid(account, localGuid, sent.getGuid());
            } else {
                usn = session.updateTag(connection, tag);
            }
            ContentValues values = new ContentValues();
            values.put("usn", usn);
            values.put("dirty", false);
            account.getContentWriter().update(ProviderUris.TagUris.tagsUri, values, "guid=?", new String[]{tag.getGuid()});
            advanceUsn(account, usn);
            postEvent(new SyncEvent.TagUploaded(account, tag.getGuid(), tag.getName(), usn, index++, dirty.size()),
                    false);
        }
    }

    /** A notebook made here took the service's guid: every row pointing at it follows. */
    private static void replacePersonalNotebookGuid(Account account, String oldGuid, String newGuid) throws IOException {
        // There is nothing to move when the service kept the guid.
        if (TextUtils.equals(oldGuid, newGuid)) {
            return;
        }
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("guid", newGuid);
        // The notebook row, its notes and any shortcuts naming it move to the new guid, and
        // guid_updates keeps the old-to-new pair with usn 0.
        db.update("notebooks", values, "guid=?", new String[]{oldGuid});
        values.clear();
        values.put("notebook_guid", newGuid);
        db.update("notes", values, "notebook_guid=?", new String[]{oldGuid});
        values.clear();
        values.put("identifier", newGuid);
        db.update("shortcuts", values, "identifier=?", new String[]{oldGuid});
        values.clear();
        values.put("new_guid", newGuid);
        values.put("old_guid", oldGuid);
        values.put("usn", 0);
        db.insert("guid_updates", null, values);
    }

    /**
     * Moves the tag row, the note links and the parent pointer of child tags from the old guid to
     * the new one.
     */
    private static void replaceTagGuid(Account account, String oldGuid, String newGuid) throws IOException {
        if (TextUtils.equals(oldGuid, newGuid)) {
            return;
        }
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("guid", newGuid);
        db.update("tags_table", values, "guid=?", new String[]{oldGuid});
        values.clear();
        values.put("tag_guid", newGuid);
        db.update("note_tag", values, "tag_guid=?", new String[]{oldGuid});
        values.clear();
        values.put("parent_guid", newGuid);
        db.update("tags_table", values, "parent_guid=?", new String[]{oldGuid});
    }

    /**
     * After a change of ours went up: when nobody else changed the account meanwhile (the service's
     * new USN is ours plus one), the stored USN follows, so the next download skips our own change.
     */
    static void advanceUsn(Account account, int usn) throws Exception {
        // Example: stored 500 and the service answers 501, so stored becomes 501. An answer of 503
        // means two other changes happened, so stored stays at 500 and the next download fetches
        // 501 to 503, our own change included.
        if (usn == UsnStore.getUsn(account) + 1) {
            UsnStore.setUsn(account, usn);
        }
    }

    // ---- linked and business notebooks ----

    /** Downloads every linked notebook of the account; one failing does not stop the others. */
    static void syncLinkedNotebooks(Context context, Account account, EvernoteSession session) {
        List<LinkedNotebook> linkedNotebooks = new ArrayList<>();
        try (Cursor cursor = account.getProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                LINKED_NOTEBOOK_PROJECTION, null, null, null)) {
            // All rows are read first and the cursor closed, so each notebook's sync, which writes
            // to the same table, runs without it open.
            while (cursor != null && cursor.moveToNext()) {
                linkedNotebooks.add(readLinkedNotebook(cursor));
            }
        }
        for (LinkedNotebook linkedNotebook : linkedNotebooks) {
            try {
                syncLinkedNotebook(context, account, session, linkedNotebook);
            } catch (Exception e) {
                LOG.warn("syncLinkedNotebooks - " + linkedNotebook.getGuid(), e);
                // A notebook this user can no longer reach loses its local row; any other failure
                // is posted as an error tagged with the notebook's guid, and the loop goes on.
                if (isLinkedNotebookUnshared(e)) {
                    account.deleter().delete(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, "guid=?",
                            new String[]{linkedNotebook.getGuid()});
                } else {
                    postEvent(new SyncEvent.SyncErrorEvent(account, e.getMessage(), e.getClass().getName(), 
                            System.currentTimeMillis(), false, false, null, -1, linkedNotebook.getGuid()), false);
                }
            }
        }
    }

    /** Syncs one linked notebook, found by guid among the account's ones. */
    void syncLinkedNotebook(Context context, Account account, EvernoteSession session, String linkedNotebookGuid,
            boolean notify) throws Exception {
        // A guid with no row returns without syncing or posting anything.
        try (Cursor cursor = account.getProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                LINKED_NOTEBOOK_PROJECTION, "guid=?", new String[]{linkedNotebookGuid}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            syncLinkedNotebook(context, account, session, readLinkedNotebook(cursor));
        }
        // The event is posted only after a successful sync, because an exception skips it.
        if (notify) {
            postEvent(new SyncEvent.LinkedNotebookUpdatedEvent(account, linkedNotebookGuid), false);
        }
    }

    /**
     * Downloads a linked notebook's changes through its own session (the business one for a notebook
     * of the user's business) into the linked tables.
     */
    static void syncLinkedNotebook(Context context, Account account, EvernoteSession session,
            LinkedNotebook linkedNotebook) throws Exception {
        // The linked notebook's own session, token and connection are used; nothing here goes
        // through the account's primary connection.
        LinkedNotebookSession notebookSession = session.getLinkedNotebookSession(context, linkedNotebook);
        SyncConnection connection = notebookSession.getSyncConnection();
        try {
            String token = notebookSession.getAuthenticationToken();
            SyncState state = connection.getClient().getLinkedNotebookSyncState(token, linkedNotebook);
            // The stored USN comes from the row's uploaded column; 0, for a new row or none, asks
            // the service for full chunks through the last argument.
            int localUsn = linkedNotebookUsn(account, linkedNotebook.getGuid());
            int afterUsn = localUsn;
            while (afterUsn < state.getUpdateCount()) {
                checkStopped();
                SyncChunk chunk = connection.getClient().getLinkedNotebookSyncChunk(token, linkedNotebook, afterUsn,
                        CHUNK_SIZE, localUsn == 0);
                // Each notebook in a chunk writes its guid as the row's notebook_guid; when there
                // are several, the last one stays.
                String notebookGuid = null;
                if (chunk.getNotebooks() != null) {
                    for (SyncedNotebook notebook : chunk.getNotebooks()) {
                        notebookGuid = notebook.getGuid();
                        ContentValues values = new ContentValues();
                        values.put("notebook_guid", notebookGuid);
                        account.getContentWriter().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values,
                                "guid=?", new String[]{linkedNotebook.getGuid()});
                    }
                }
                if (chunk.getTags() != null) {
                    Map<String, Tag> tags = new HashMap<>();
                    for (Tag tag : chunk.getTags()) {
                        tags.put(tag.getGuid(), tag);
                    }
                    storeLinkedNotebookTags(account, tags, localUsn == 0, linkedNotebook.getGuid());
                }
                if (chunk.getNotes() != null && !chunk.getNotes().isEmpty()) {
                    // Notes are applied through the notebook session and its token, tied to this
                    // linked notebook.
                    LinkedNoteSyncHelper.updateDaldaRo(account, chunk.getNotes(), linkedNotebook.getGuid(),
                            notebookSession, new NotebookRestrictions(), token);
                }
                if (chunk.getResources() != null) {
                    for (Resource2 resource : chunk.getResources()) {
                        LinkedNoteSyncHelper.updateLinkedResource(account, notebookSession, resource.getGuid(),
                                linkedNotebook.getGuid(), resource);
                    }
                }
                // Only expunged notes are removed here, and only from the linked notes table.
                expunge(account, chunk.getExpungedNotes(), ProviderUris.LinkedNoteUris.daldaRoUri, "guid");
                if (!chunk.isSetChunkHighUSN() || chunk.getChunkHighUSN() <= afterUsn) {
                    break;
                }
                afterUsn = chunk.getChunkHighUSN();
                // Stored after each chunk, as the personal USN is, so an interrupted sync resumes
                // after the last applied chunk.
                setLinkedNotebookUsn(account, linkedNotebook.getGuid(), afterUsn);
            }
            // then its notes changed here go up through its session, as the personal ones through the account's
            List<String> dirty = new ArrayList<>();
            try (Cursor cursor = account.getProvider().query(ProviderUris.LinkedNoteUris.daldaRoUri, new String[]{"guid"},
                    "linked_notebook_guid=? AND dirty=1", new String[]{linkedNotebook.getGuid()}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    dirty.add(cursor.getString(0));
                }
            }
            // Each note is pushed with sendEvents true and onlyMarkDirty false; the account's
            // session fills both session arguments.
            for (String guid : dirty) {
                pushNoteUpdate(account, linkedNotebook, false, notebookSession, session, connection, true, session, guid,
                        false);
            }
        } finally {
            // Closed even when a chunk or a push fails; the exception still reaches
            // syncLinkedNotebooks.
            connection.close();
        }
    }

    private static int linkedNotebookUsn(Account account, String guid) {
        try (Cursor cursor = account.getProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                new String[]{"uploaded"}, "guid=?", new String[]{guid}, null)) {
            // 0 when the row is missing, which makes the next chunk request a full one.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static void setLinkedNotebookUsn(Account account, String guid, int usn) {
        ContentValues values = new ContentValues();
        values.put("uploaded", usn);
        account.getContentWriter().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid=?",
                new String[]{guid});
    }

    /** Joins a shared notebook and syncs it at once. */
    public static void syncLinkedNotebook(@NonNull Account account, @NonNull LinkedNotebook linkedNotebook,
            @NonNull EvernoteSession session, @NonNull SharePrivilege privilege) throws Exception {
        // The row must exist before syncing, since syncLinkedNotebook stores the USN and notebook
        // guid by updating it, and an update of a missing row changes nothing.
        addLinkedNotebook(account, linkedNotebook, session, privilege);
        syncLinkedNotebook(Evernote.getAppContext(), account, session, linkedNotebook);
    }

    /** Keeps a linked notebook that the user just joined, with the sync mode it came with (metadata, or all offline). */
    public static void addLinkedNotebook(@NonNull Account account, @NonNull LinkedNotebook linkedNotebook,
            @NonNull EvernoteSession session, @Nullable SharePrivilege privilege) {
        storeLinkedNotebook(account, linkedNotebook);
        // Without a privilege the row keeps sync_mode 1 from a fresh insert, or whatever value it
        // had before.
        if (privilege != null) {
            ContentValues values = new ContentValues();
            values.put("sync_mode", privilege.getValue());
            account.getContentWriter().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid=?",
                    new String[]{linkedNotebook.getGuid()});
        }
    }

    /** Keeps a notebook of the user's business as a business notebook row. */
    public static void addBusinessNotebook(@NonNull Account account, @NonNull SyncedNotebook notebook,
            @NonNull EvernoteSession session, boolean notify) throws Exception {
        ContentValues values = new ContentValues();
        values.put("notebook_guid", notebook.getGuid());
        values.put("share_name", notebook.getName());
        values.put("notebook_usn", notebook.getUpdateSequenceNum());
        values.put("stack", notebook.getStack());
        values.put("business_id", account.getInfo().getBusinessId());
        Uri uri = ProviderUris.LinkedNotebookUris.linkedNotebooksUri;
        // Matched by notebook_guid, not by guid. A new row takes the notebook's guid as its own
        // and starts with usn and uploaded at 0, so its first sync downloads everything.
        if (account.getContentWriter().update(uri, values, "notebook_guid=?", new String[]{notebook.getGuid()}) == 0) {
            values.put("guid", notebook.getGuid());
            values.put("usn", 0);
            values.put("uploaded", 0);
            values.put("sync_mode", 1);
            values.put("remote_source", 1);
            account.getContentWriter().insert(uri, values);
        }
        if (notify) {
            postEvent(new SyncEvent.NotebookUpdatedEvent(account), false);
        }
    }

    /** Downloads the linked notes of the account's linked notebooks. */
    public static void syncDaldaRo(@NonNull Account account, boolean notify, boolean business,
            @NonNull EvernoteSession session, @NonNull SyncConnection connection) {
        // Syncs every linked notebook of the account, business or not, through the same loop that
        // a full sync uses.
        syncLinkedNotebooks(Evernote.getAppContext(), account, session);
        if (notify) {
            postEvent(new SyncEvent.NotebookUpdatedEvent(account), false);
        }
    }

    /** Sends the business notebooks' changes first, as a business note's upload needs them. */
    public static void pushBusinessNote(@NonNull Account account, @NonNull BusinessSession session,
            @NonNull SyncConnection connection, boolean notify) throws Exception {
        uploadLinkedNotebookChanges(account, notify, true, session, connection);
    }

    /**
     * Sends one dirty note of a linked notebook through the notebook's session; with
     * {@code onlyMarkDirty} the note stays dirty for the next sync.
     */
    public static void pushNoteUpdate(@NonNull Account account, @Nullable LinkedNotebook linkedNotebook, boolean notify,
            @NonNull LinkedNotebookSession notebookSession, @Nullable BaseSession primarySession,
            @NonNull SyncConnection connection, boolean sendEvents, @Nullable BaseSession userSession,
            @NonNull String guid, boolean onlyMarkDirty) throws Exception {
        // Returns before any read or network call, and the note's dirty flag is left as it is.
        if (onlyMarkDirty) {
            return;
        }
        Note note;
        try (Cursor cursor = account.getProvider().query(ProviderUris.LinkedNoteUris.daldaRoUri, null,
                "guid=? AND dirty=1", new String[]{guid}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            note = readLinkedNote(account, cursor, true);
        }
        String content = readContent(account, guid, true);
        if (content != null) {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            note.setContent(content);
            note.setContentHash(NoteStoreClientFactory.hash(bytes));
            note.setContentLength(bytes.length);
        }
        // A connection of the notebook session, opened here and closed in finally.
        SyncConnection notebookConnection = notebookSession.getSyncConnection();
        try {
            // usn 0 creates the note; any other value updates it, as for own notes.
            Note sent = note.getUpdateSequenceNum() == 0 ? notebookSession.createNote(notebookConnection, note)
                    : notebookSession.updateNote(notebookConnection, note);
            ContentValues values = new ContentValues();
            values.put("guid", sent.getGuid());
            values.put("usn", sent.getUpdateSequenceNum());
            values.put("dirty", false);
            // Matched by the local guid, the row takes the service's guid and USN and turns clean;
            // advanceUsn is not called, as the linked notebook's USN is kept apart from the
            // account's.
            account.getContentWriter().update(ProviderUris.LinkedNoteUris.daldaRoUri, values, "guid=?",
                    new String[]{guid});
            if (sendEvents) {
                postEvent(noteUploaded(account, sent, guid, linkedNotebook != null ? linkedNotebook.getGuid() : null),
                        notify);
            }
        } finally {
            notebookConnection.close();
        }
    }

    // ---- user ----

    /** Fetches the user and keeps its info and premium state on the account. */
    public static void refreshUserAndPremiumInfo(@NonNull EvernoteSession session) throws Exception {
        User user = session.refreshUser();
        saveUserAndPremiumInfo(session, Evernote.getAppContext(), user, null);
    }

    public static void saveUserAndPremiumInfo(@NonNull EvernoteSession session, @NonNull Context context,
            @NonNull User user, @Nullable Account account) {
        // A null account falls back to the session's logged-in account; with neither, nothing is
        // saved.
        Account target = account != null ? account : session.getLoggedInAccount();
        if (target == null) {
            return;
        }
        session.userInfoUpdated(user, target.getInfo());
        // the business the user is a member of (0: none), whose notebooks the business session syncs
        target.getInfo().setBusinessId(user.isSetBusinessUserInfo() ? user.getBusinessUserInfo().getBusinessId() : 0, true);
        // the user's tier, which the paywalls read
        if (user.isSetServiceLevel()) {
            target.getInfo().setServiceLevel(user.getServiceLevel(), true);
        }
        // what the account may upload is what its service level allows
        AccountLimits limits = AppPreferences.AccountLimitsCache.getAccountLimits(context)
                .get(target.getInfo().getServiceLevel());
        // Looked up by the service level as now stored, which is the one just set when the user
        // carried one; a missing entry leaves the upload limit as it was.
        if (limits != null) {
            target.getInfo().setUploadLimit(limits.getUploadLimit(), true);
        }
    }

    public static void syncUserInfo(@NonNull EvernoteSession session, @NonNull Context context, @NonNull User user,
            @NonNull Account account) throws Exception {
        saveUserAndPremiumInfo(session, context, user, account);
    }

    /** Fetches the user again for the session's account. */
    public static void syncSession(@NonNull EvernoteSession session) throws Exception {
        // This method and the three below only fetch the user again and save it.
        refreshUserAndPremiumInfo(session);
    }

    public static void updateUserSettings(@NonNull EvernoteSession session) throws Exception {
        refreshUserAndPremiumInfo(session);
    }

    public static void savePreferences(@NonNull EvernoteSession session) throws Exception {
        refreshUserAndPremiumInfo(session);
    }

    public static void writePreferences(@NonNull EvernoteSession session) throws Exception {
        refreshUserAndPremiumInfo(session);
    }

    // ---- reading rows ----

    /** A note of the account's own notebooks from its row; {@code withRelations} adds tags and resources. */
    public static Note readNote(@NonNull Account account, @NonNull Cursor cursor, boolean withRelations) {
        // readNote and readNoteFromCursor make the same call; both read a note of the account's
        // own notebooks.
        return fromCursor(account, cursor, false, withRelations);
    }

    public static Note readNoteFromCursor(@NonNull Account account, @NonNull Cursor cursor, boolean withRelations) {
        return fromCursor(account, cursor, false, withRelations);
    }

    public static Note readLinkedNote(@NonNull Account account, @NonNull Cursor cursor, boolean withRelations) {
        return fromCursor(account, cursor, true, withRelations);
    }

    /** A note from its row, of a linked notebook or not; {@code withRelations} adds tags and resources. */
    public static Note fromCursor(@NonNull Account account, @NonNull Cursor cursor, boolean linked, boolean withRelations) {
        Note note = new Note();
        // Every read here tolerates a missing column: strings come back null and numbers 0, so
        // projections with fewer columns still work.
        note.setGuid(string(cursor, "guid"));
        note.setTitle(string(cursor, "title"));
        note.setNotebookGuid(string(cursor, "notebook_guid"));
        int index = cursor.getColumnIndex("content_hash");
        // The hash is set only when the column exists and is not NULL.
        if (index >= 0 && !cursor.isNull(index)) {
            note.setContentHash(cursor.getBlob(index));
        }
        note.setContentLength((int) number(cursor, "content_length"));
        note.setCreated(number(cursor, "created"));
        note.setUpdated(number(cursor, "updated"));
        long deleted = number(cursor, "deleted");
        // 0 means not deleted and leaves the field unset.
        if (deleted > 0) {
            note.setDeleted(deleted);
        }
        // A projection without is_active counts the note as active.
        note.setActive(cursor.getColumnIndex("is_active") < 0 || number(cursor, "is_active") != 0);
        note.setUpdateSequenceNum((int) number(cursor, "usn"));

        NoteAttributes attributes = new NoteAttributes();
        // Attributes are set only for present, non-NULL columns, so absent ones stay unset instead
        // of becoming 0.
        if (has(cursor, "subject_date")) attributes.setSubjectDate(number(cursor, "subject_date"));
        if (has(cursor, "latitude")) attributes.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        if (has(cursor, "longitude")) attributes.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        if (has(cursor, "altitude")) attributes.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
        if (has(cursor, "author")) attributes.setAuthor(string(cursor, "author"));
        if (has(cursor, "source")) attributes.setSource(string(cursor, "source"));
        if (has(cursor, "source_url")) attributes.setSourceURL(string(cursor, "source_url"));
        if (has(cursor, "source_app")) attributes.setSourceApplication(string(cursor, "source_app"));
        if (has(cursor, "note_share_date")) attributes.setShareDate(number(cursor, "note_share_date"));
        if (has(cursor, "task_date")) attributes.setReminderOrder(number(cursor, "task_date"));
        if (has(cursor, "task_complete_date")) attributes.setReminderDoneTime(number(cursor, "task_complete_date"));
        if (has(cursor, "task_due_date")) attributes.setReminderTime(number(cursor, "task_due_date"));
        if (has(cursor, "place_name")) attributes.setPlaceName(string(cursor, "place_name"));
        if (has(cursor, "content_class")) attributes.setContentClass(string(cursor, "content_class"));
        if (has(cursor, "conflict_guid")) attributes.setConflictSourceNoteGuid(string(cursor, "conflict_guid"));
        note.setAttributes(attributes);

        // Relations need the guid to query tags and resources; the linked flag chooses the linked
        // tables.
        if (withRelations && note.getGuid() != null) {
            note.setTagGuids(readTagGuids(account, note.getGuid(), linked));
            note.setResources(readResources(account, note.getGuid(), linked));
        }
        return note;
    }

    private static boolean has(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index);
    }

    @Nullable
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : 0;
    }

    private static List<String> readTagGuids(Account account, String noteGuid, boolean linked) {
        List<String> guids = new ArrayList<>();
        Uri uri = linked ? ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri : ProviderUris.NoteTagUris.noteTagsUri;
        try (Cursor cursor = account.getProvider().query(uri, new String[]{"tag_guid"}, "note_guid=?",
                new String[]{noteGuid}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        }
        return guids;
    }

    /** The note's resources with their data read from the files they are kept in. */
    private static List<Resource2> readResources(Account account, String noteGuid, boolean linked) {
        List<Resource2> resources = new ArrayList<>();
        Uri uri = linked ? ProviderUris.LinkedResourceUris.linkedResourcesUri : ProviderUris.ResourceUris.resourcesUri;
        try (Cursor cursor = account.getProvider().query(uri, null, "note_guid=?", new String[]{noteGuid}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Resource2 resource = new Resource2();
                resource.setGuid(string(cursor, "guid"));
                resource.setNoteGuid(noteGuid);
                resource.setMime(string(cursor, "mime"));
                resource.setUpdateSequenceNum((int) number(cursor, "usn"));
                if (has(cursor, "width")) resource.setWidth((short) number(cursor, "width"));
                if (has(cursor, "height")) resource.setHeight((short) number(cursor, "height"));
                resource.setActive(true);
                // the hash is stored as a blob; the resource's file is named by it in hex
                byte[] bodyHash = cursor.getBlob(cursor.getColumnIndexOrThrow("hash"));
                String hash = bodyHash != null ? NoteStoreClientFactory.bytesToHex(bodyHash) : null;
                Data data = new Data();
                data.setBodyHash(bodyHash);
                // The row's length serves as the size until the file is read; after that, the byte
                // count of the body replaces it.
                data.setSize((int) number(cursor, "length"));
                try {
                    File file = new File(account.getLocalStore().getFilePath(noteGuid, hash, linked, false));
                    if (file.exists()) {
                        try (InputStream in = new FileInputStream(file)) {
                            data.setBody(NoteStoreClientFactory.toByteArray(in));
                        }
                        data.setSize(data.getBody().length);
                    }
                } catch (IOException e) {
                    // A read error leaves the resource without a body, but it is still added.
                    LOG.warn("readResources - no data for " + hash, e);
                }
                resource.setData(data);
                ResourceAttributes attributes = new ResourceAttributes();
                if (has(cursor, "filename")) attributes.setFileName(string(cursor, "filename"));
                if (has(cursor, "attachment")) attributes.setAttachment(number(cursor, "attachment") != 0);
                resource.setAttributes(attributes);
                resources.add(resource);
            }
        }
        return resources;
    }

    /** A notebook from a row read with {@link #PERSONAL_NOTEBOOK_PROJECTION}. */
    public static SyncedNotebook fromCursor(@NonNull Cursor cursor) {
        SyncedNotebook notebook = new SyncedNotebook();
        notebook.setGuid(string(cursor, "guid"));
        notebook.setName(string(cursor, "name"));
        notebook.setUpdateSequenceNum((int) number(cursor, "usn"));
        if (has(cursor, "stack")) notebook.setStack(string(cursor, "stack"));
        if (has(cursor, "service_created")) notebook.setServiceCreated(number(cursor, "service_created"));
        if (has(cursor, "service_updated")) notebook.setServiceUpdated(number(cursor, "service_updated"));
        return notebook;
    }

    /** A linked notebook from a row read with {@link #LINKED_NOTEBOOK_PROJECTION}. */
    public static LinkedNotebook readLinkedNotebook(@NonNull Cursor cursor) {
        LinkedNotebook linkedNotebook = new LinkedNotebook();
        linkedNotebook.setGuid(string(cursor, "guid"));
        linkedNotebook.setUpdateSequenceNum((int) number(cursor, "usn"));
        linkedNotebook.setShareName(string(cursor, "share_name"));
        linkedNotebook.setUsername(string(cursor, "user_name"));
        linkedNotebook.setShardId(string(cursor, "shard_id"));
        linkedNotebook.setSharedNotebookGlobalId(string(cursor, "share_key"));
        linkedNotebook.setUri(string(cursor, "uri"));
        linkedNotebook.setNoteStoreUrl(string(cursor, "notestore_url"));
        linkedNotebook.setWebApiUrlPrefix(string(cursor, "web_prefix_url"));
        linkedNotebook.setStack(string(cursor, "stack"));
        // A NULL business_id reads as 0, the value that storeLinkedNotebook and the business
        // filter treat as not a business notebook.
        linkedNotebook.setBusinessId((int) number(cursor, "business_id"));
        return linkedNotebook;
    }

    public static LinkedNotebook linkedNotebookFromCursor(@NonNull Cursor cursor) {
        return readLinkedNotebook(cursor);
    }

    /** The name of whoever shared the notebook: its contact, else the linked notebook's user name. */
    @Nullable
    public static String getSharerName(@Nullable SyncedNotebook notebook, @Nullable String username) {
        String contact = getNotebookContact(notebook, null);
        return contact != null ? contact : username;
    }

    @Nullable
    public static String getNotebookContact(@Nullable SyncedNotebook notebook, @Nullable String fallback) {
        // An empty contact name counts as none and gives the fallback.
        if (notebook == null || notebook.getContact() == null || TextUtils.isEmpty(notebook.getContact().getName())) {
            return fallback;
        }
        return notebook.getContact().getName();
    }

    // ---- sync errors ----

    /** Forgets the sync error kept for a note (of a linked notebook when its guid is given). */
    public static void clearSyncError(@NonNull Account account, @Nullable String guid, @Nullable String linkedNotebookGuid) {
        // There is nothing to clear without a note guid.
        if (guid == null) {
            return;
        }
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            if (linkedNotebookGuid == null) {
                // Own notes are rows with a NULL linked_notebook_guid, which SQL matches only with
                // IS NULL, not with =.
                db.delete("sync_errors", "guid=? AND linked_notebook_guid IS NULL", new String[]{guid});
            } else {
                db.delete("sync_errors", "guid=? AND linked_notebook_guid=?", new String[]{guid, linkedNotebookGuid});
            }
        } catch (IOException e) {
            // A database failure is logged and not passed on.
            LOG.warn("clearSyncError - " + guid, e);
        }
    }

    public static void clearSyncErrorTable(@NonNull Account account, @Nullable String guid,
            @Nullable String linkedNotebookGuid) {
        clearSyncError(account, guid, linkedNotebookGuid);
    }

    /** Records a failed sync on the account and tells the user's session when its token is gone. */
    public static void handleSyncError(@NonNull Context context, @NonNull Account account, @NonNull Throwable e) {
        LOG.warn("handleSyncError - " + account, e);
        // Only INVALID_AUTH clears the account's session; other errors are only logged.
        if (e instanceof EdamUserException && ((EdamUserException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
            EvernoteService.clearSession(account);
        }
    }

    /** Whether an error is worth a crash report: not a network or service answer. */
    public static boolean isReportableError(@Nullable Throwable e) {
        // Transport, service-answer, claim and I/O errors return false, and so does null; anything
        // else returns true.
        return e != null && !(e instanceof TTransportException) && !(e instanceof EdamUserException)
                && !(e instanceof EvernoteApiException) && !(e instanceof ClaimAlreadyLinkedException)
                && !(e instanceof IOException);
    }

    /** A linked notebook whose share was taken back answers "not found" or "permission denied". */
    public static boolean isLinkedNotebookUnshared(@Nullable Throwable e) {
        // Either of these errors means the share is gone, and syncLinkedNotebooks then deletes the
        // local row.
        if (e instanceof ClaimAlreadyLinkedException) {
            return true;
        }
        return e instanceof EdamUserException && ((EdamUserException) e).getErrorCode() == ErrorCode.PERMISSION_DENIED;
    }

    /** A business session failing because the business signs in through SSO. */
    public static boolean isSsoError(@Nullable Account account, @Nullable Throwable e) {
        // Decided by the error code alone.
        return e instanceof EdamUserException && ((EdamUserException) e).getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED;
    }

    public static boolean needsBusinessSso(@Nullable Account account, @Nullable Throwable e) {
        return isSsoError(account, e);
    }

    /** Whether a tag made here still waits to go up. */
    public static boolean isTagPendingUpload(@NonNull Account account, @NonNull String tagGuid,
            @Nullable String linkedNotebookGuid) {
        Uri uri = linkedNotebookGuid == null ? ProviderUris.TagUris.tagsUri : ProviderUris.LinkedTagUris.linkedTagsUri;
        try (Cursor cursor = account.getProvider().query(uri, new String[]{"usn"}, "guid=? AND dirty=1",
                new String[]{tagGuid}, null)) {
            // True only for a dirty row with usn 0, one never sent; a tag that was sent once and
            // changed again gives false.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0;
        }
    }

    /**
     * A linked tag made here under a name the notebook already has: the notes take the notebook's
     * tag and the local one goes. Returns false when there is no such name.
     */
    public static boolean replaceLinkedTagGuid(@NonNull Account account, @NonNull String tagGuid,
            @NonNull String linkedNotebookGuid) throws Exception {
        // The name is read with the second argument true; a tag without a name cannot be matched,
        // so the method returns false.
        String name = account.getNoteProvider().getTagName(tagGuid, true);
        if (name == null) {
            return false;
        }
        String existing = account.getNoteProvider().findCleanLinkedTagGuid(name, linkedNotebookGuid, false);
        // Only a different clean tag of that notebook under the same name counts as a match.
        if (existing == null || existing.equals(tagGuid)) {
            return false;
        }
        account.getNoteProvider().resolveLinkedTagConflict(tagGuid, existing, linkedNotebookGuid, false);
        return true;
    }

    /** Where the help page on notes that could not be synced is. */
    public static Uri getUnsyncedNotesGuideUri() {
        // Built from the current account's service URL at the time of the call.
        return Uri.parse(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/unsynced-notes");
    }

    /** Keeps a thumbnail fetched from the service for a note, with the USN it belongs to. */
    public static boolean saveThumbnail(@NonNull Account account, @NonNull String noteGuid, boolean linked, int usn,
            @NonNull ThumbnailUtil.ThumbnailInfo info) throws Exception {
        String table = linked ? "linked_note_thumbnails" : "note_thumbnails";
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("note_guid", noteGuid);
        values.put("mime_type", info.type);
        values.put("usn", usn);
        // A missing bitmap and a failed store both count as a failure.
        boolean saved = info.bitmap != null && ProviderCacheUtils.storeThumbnailBitmap(noteGuid, info.bitmap, account);
        // 0 on success and 1 on failure: the count is set, not added to, since the row is replaced
        // as a whole.
        values.put("download_failure_count", saved ? 0 : 1);
        // CONFLICT_REPLACE overwrites an existing row that collides on a unique key.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return saved;
    }

    // ---- state ----

    public static boolean isSyncRunning() {
        synchronized (syncLock) {
            // True while any account has a pending entry, whether queued on the service or running
            // through runSync().
            return !pendingAccounts.isEmpty();
        }
    }

    public static boolean isSyncRunning(@Nullable Account account) {
        synchronized (syncLock) {
            return pendingAccounts.contains(account);
        }
    }

    public static boolean isSyncing() {
        return isSyncRunning();
    }

    public static boolean isSyncing(@Nullable Account account) {
        return isSyncRunning(account);
    }

    public static boolean isSyncInProgress(@Nullable Account account) {
        return isSyncRunning(account);
    }

    /** Whether this account's sync is the one running now, not just queued. */
    public static boolean isActivelySyncing(@Nullable Account account) {
        // A null account is never the active one.
        return account != null && account.equals(activeAccount);
    }

    public static boolean isSyncThread() {
        // True only on the thread that is inside runSync's body.
        return Thread.currentThread() == syncThread;
    }

    /** A line on the queue, for the log. */
    public static String getSyncState() {
        synchronized (syncLock) {
            return "pending=" + pendingAccounts + ", queued=" + runningAccounts + ", active=" + activeAccount;
        }
    }

    /** Asks the running sync to stop at its next step. */
    public static void stopSync() {
        // Sets the same flag as onStopCurrentWork; it has no effect on a sync that has not started
        // yet, since runSync resets it.
        stopRequested = true;
    }

    public static boolean isSyncBlocked() {
        return syncBlocked;
    }

    public static void setSyncBlocked(boolean blocked) {
        syncBlocked = blocked;
    }

    /**
     * Turns sync off until {@link #enableSync}: no new sync starts, and this waits (a minute at most)
     * for the running one to end.
     */
    static void disableSync() {
        // stopRequested makes the running sync throw at its next step, which ends the wait below
        // early.
        syncDisabled = true;
        stopRequested = true;
        long until = System.currentTimeMillis() + 60_000L;
        // Polls every 100 ms for a minute at most, and returns whether or not the sync has ended.
        while (syncThread != null && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt status for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static void enableSync() {
        // Also clears the stop flag that disableSync left set.
        syncDisabled = false;
        stopRequested = false;
    }

    public static void setBackgroundSync(boolean enabled) {
        backgroundSync = enabled;
    }

    public static void setOfflineSelectionActive(boolean active) {
        offlineSelectionActive = active;
    }

    private static void clearChangeFlags() {
        remindersChanged = reminderOrderChanged = reminderDoneChanged = false;
        timedRemindersUpdated = untimedRemindersUpdated = timedReminderFound = untimedReminderFound = false;
        notebookChanged = noteContentChanged = false;
    }

    public static void setActiveRemindersDirty(boolean value) {
        activeRemindersDirty = value;
    }

    public static void setDoneRemindersDirty(boolean value) {
        doneRemindersDirty = value;
    }

    public static void setRemindersChanged(boolean value) {
        remindersChanged = value;
    }

    public static void setReminderOrderChanged(boolean value) {
        reminderOrderChanged = value;
    }

    public static void setReminderDoneChanged(boolean value) {
        reminderDoneChanged = value;
    }

    public static void setTimedRemindersUpdated(boolean value) {
        timedRemindersUpdated = value;
    }

    public static void setUntimedRemindersUpdated(boolean value) {
        untimedRemindersUpdated = value;
    }

    public static void setTimedReminderFound(boolean value) {
        timedReminderFound = value;
    }

    public static void setUntimedReminderFound(boolean value) {
        untimedReminderFound = value;
    }

    public static void setNotebookChanged(boolean value) {
        notebookChanged = value;
    }

    public static void setNoteContentChanged(boolean value) {
        noteContentChanged = value;
    }

    // ---- events ----

    public static void postEvent(@NonNull SyncEvent event, boolean ordered) {
        // ordered is passed on to the sender unchanged.
        Global2.syncEventSender().sendSyncEvent(event, ordered);
    }

    public static void postSyncEvent(@NonNull SyncEvent event, boolean ordered) {
        postEvent(event, ordered);
    }

    public static void notifySync(@NonNull SyncEvent event, boolean ordered) {
        postEvent(event, ordered);
    }

    public static <T extends SyncEvent> Observable<T> eventsOf(@NonNull Class<T> type) {
        // ofType filters the stream of all sync events down to the subclass given and casts each
        // event to it.
        return Global2.syncEventSender().observeSyncEvents().ofType(type);
    }

    public static <T extends SyncEvent> Observable<T> observeEvents(@NonNull Class<T> type) {
        return eventsOf(type);
    }

    public static <T extends SyncEvent> Observable<T> observeEvent(@NonNull Class<T> type) {
        return eventsOf(type);
    }
}
