/*
 * Keeps server-side editing locks on notes for one account and reports lock status, viewers and
 * failures to callers as PresenceEvent objects through SyvoTroCallback. forAccount returns a
 * RemoteSyvoTroManager when the account supports locking, or otherwise a shared instance whose
 * methods only log a warning. The remote manager runs status, acquire and release calls one at a
 * time on a single lock thread. Notes it has acquired go into lockedGuids and lockEntries, which
 * are guarded by the manager's monitor. An expiry task reschedules itself every 50 seconds while
 * entries remain: it re-acquires each lock last acquired under 149 seconds ago and otherwise
 * pushes the note and releases the lock through updateServerNoteAsync. The update tasks copy note
 * content between the server and the local store, merging on conflicts and storing any tags that
 * were new to the device.
 */
package app.syvotro;

import app.account.Contact2;
import app.account.Note;
import app.model.NotebookRestrictions;
import app.account.Tag;
import search.ClearOperation;
import app.search.NoteStoreClient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileManager;
import com.evernote.thrift.TException;
import com.evernote.ui.avatar.RecipientEntry;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;

import errors.ErrorCode;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.android.arch.log.NamedThreadFactory;
import logging.Logger2;
import operation.LockOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * note lock manager
 */
public abstract class SyvoTroManager {

    /**
     * Shared by both implementations and by the static helpers, so all log lines carry this
     * class's simple name as their tag.
     */
    protected static final Logger2 LOG = new Logger2(SyvoTroManager.class.getSimpleName(), null);

    /**
     * One shared instance, returned by forAccount for every account without locking support. Its
     * methods do nothing but log a warning. It answers queries with neutral values: null status,
     * false for isLocked and 0 for removeAcquireCount, which differs from the remote default of 1.
     * Its async methods never call their callbacks.
     */
    private static final SyvoTroManager NO_OP_MANAGER = new SyvoTroManager()
    {

        @Override
        public void refreshLockAsync(String guid, boolean isLinked, boolean isBusiness, SyvoTroCallback syvoTroCallback)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
        }

        @Override
        public PresenceEvent getLockStatus(String guid, boolean isLinked, boolean isBusiness)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
            return null;
        }

        @Override
        public void acquireLockAsync(String guid, boolean isLinked, boolean isBusiness, SyvoTroCallback syvoTroCallback)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
        }

        @Override
        public boolean isLocked(String guid)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
            return false;
        }

        @Override
        public void releaseLockAsync(String guid, boolean isLinked, boolean isBusiness, SyvoTroCallback syvoTroCallback)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
        }

        @Override
        public int removeAcquireCount(String guid)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
            return 0;
        }

        @Override
        public void updateLocalNoteAsync(String guid, boolean isLinked, String linkedNotebookGuid, NotebookRestrictions noteFilter, boolean isBusiness, SyvoTroCallback syvoTroCallback)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
        }

        @Override
        public void updateServerNoteAsync(String guid, boolean isLinked, boolean isBusiness, boolean releaseLock, String linkedNotebookGuid, NotebookRestrictions noteFilter)
        {
            SyvoTroManager.LOG.warn("Called on no-op note lock manager", null);
        }
    };
    /*
    Requests the lock status of a note in the background and reports it to the callback
    */
    public abstract void refreshLockAsync(String noteGuid, boolean isLinked, boolean isBusiness, SyvoTroCallback callback);

    /*
    Retrieves the lock status of a note
     */
    public abstract PresenceEvent getLockStatus(String noteGuid, boolean isLinked, boolean isBusiness);

    /*
    Calls acquireLock on the server in the background - when this succeeds the note is marked as locked
    */
    public abstract void acquireLockAsync(String noteGuid, boolean isLinked, boolean isBusiness, SyvoTroCallback callback);

    /*
    Check if a note is known to be locked.
     */
    public abstract boolean isLocked(String noteGuid);

    /*
    Calls releaseLock on the server in the background
     */
    public abstract void releaseLockAsync(String noteGuid, boolean isLinked, boolean isBusiness, SyvoTroCallback callback);

    /*
    Stops tracking the acquire count of a note and returns it, or 1 if no count was tracked.
     */
    public abstract int removeAcquireCount(String noteGuid);

    /**
     * In the remote implementation, downloads the note on a background thread, rewrites the local
     * copy only when the server's update sequence number differs from the local one, and tells the
     * callback whether it rewrote anything. Failures reach the callback with operation 5.
     */
    public abstract void updateLocalNoteAsync(String noteGuid, boolean isLinked, String linkedNotebookGuid, NotebookRestrictions noteFilter, boolean isBusiness, SyvoTroCallback callback);

    /**
     * In the remote implementation, pushes the local note to the server on a background thread,
     * merging server changes on conflict. When releaseLock is set, it then releases the server
     * lock and drops the note from local lock tracking. There is no callback, so results only
     * appear in the log.
     */
    public abstract void updateServerNoteAsync(String noteGuid, boolean isLinked, boolean isBusiness, boolean releaseLock, String linkedNotebookGuid, NotebookRestrictions noteFilter);


    /**
     * Talks to the note store for one account. All mutable lock state is read and written while
     * holding this instance's monitor, either inside synchronized methods or inside
     * synchronized(this) blocks. Network calls run on the named executors below, except for
     * getLockStatus.
     */
    private static final class RemoteSyvoTroManager extends SyvoTroManager
    {
        /**
         * Runs only expiryRunnable. An empty queue on this executor is used as the sign that no
         * expiry run is scheduled yet, so at most one run is pending at a time.
         */
        private final ScheduledThreadPoolExecutor expiryExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("bgAcquire"));
        /**
         * Per-note acquire bookkeeping and the set of notes the expiry task renews. Entries are
         * added only by a successful acquire.
         */
        private final HashMap<String, LockEntry> lockEntries = new HashMap<>();
        /**
         * Backs isLocked. It is updated separately from lockEntries: a release, a status check or
         * an expired lock can remove a note from one collection while leaving it in the other.
         */
        private final HashSet<String> lockedGuids = new HashSet<>();
        /**
         * Reused by the expiry task only, which clears it before each use. Lock operations build
         * their own token buffer instead.
         */
        private final StringBuilder tokenBuilder = new StringBuilder();
        /**
         * Kept as a field so submitLockTask can discard lock requests that are still waiting
         * before it adds a new one.
         */
        private final ArrayBlockingQueue<Runnable> lockQueue = new ArrayBlockingQueue<>(10);
        private final ExecutorService singleExecutor = createNamedExecutor("single", lockQueue);
        /**
         * The three bounded executors each have their own ten-slot queue, so status syncs, server
         * pushes and local refreshes never wait behind each other.
         */
        private final ExecutorService syncUserExecutor = createBoundedExecutor("syncUser");
        private final ExecutorService updateServerExecutor = createBoundedExecutor("updateServerNote");
        private final ExecutorService updateLocalExecutor = createBoundedExecutor("updateLocalNote");
        protected final Account account;
        /**
         * Every entry is handled outside the monitor, so the network calls do not block isLocked
         * or the other synchronized methods. Trace with a single acquire at t=0, after which runs
         * happen at about 50 s and 100 s: each of these has diff below 149000 and renews the lock,
         * adding one to acquireCount each time. The run at about 150 s finds the lock expired,
         * because renewals never refresh lastAcquireTime, and that run releases it.
         */
        private final Runnable expiryRunnable = new Runnable(){
            @Override
            public void run()
            {
                try
                {
                    // Snapshot of the entries taken under the monitor. Entries removed later still
                    // get processed in this run, but acquireCount changes made here land on the
                    // shared LockEntry objects.
                    HashMap<String, LockEntry> given = new HashMap<>();
                    synchronized(RemoteSyvoTroManager.this)
                    {
                        // The loop body runs at most once: it either stops on an empty map or
                        // copies the map and stops.
                        while(true)
                        {
                            if(RemoteSyvoTroManager.this.lockEntries.size() == 0)
                            {
                                break ;
                            }
                            given.putAll(RemoteSyvoTroManager.this.lockEntries);
                            break ;
                        }
                    }
                    for(Map.Entry<String, LockEntry> entry : given.entrySet())
                    {
                        long currentTime = System.currentTimeMillis();
                        String noteGuid = entry.getKey();
                        LockEntry lockEntry = entry.getValue();
                        long diff = currentTime - lockEntry.lastAcquireTime;
                        // Only a lock that has not yet aged past 149 seconds since the last
                        // explicit acquire is asked for again.
                        if(diff < 149000L)
                        {
                            Logger2 logger = SyvoTroManager.LOG;
                            logger.debug("lock:bk note not expired:" + noteGuid + " diff =" + diff, null);
                            NoteStoreClient client = null;
                            try
                            {
                                RemoteSyvoTroManager remmgr = RemoteSyvoTroManager.this;
                                remmgr.tokenBuilder.setLength(0);
                                // 3: acquire lock
                                client = openSyncConnection(remmgr.account, noteGuid, remmgr.tokenBuilder, 3);
                                if(client != null)
                                {
                                    logger.debug("lock:calling acquirelock 2", null);
                                    ClearOperation newStatus = client.acquireSyvoTro(remmgr.tokenBuilder.toString(), noteGuid);
                                    // The renewal counts only when the server names the current
                                    // user as holder. A missing holder or another user's id means
                                    // the lock is gone, and both collections forget the note.
                                    if(newStatus.isSetLockHolderUserId()
                                            && newStatus.getLockHolderUserId() == remmgr.account.getUserId())
                                    {
                                        lockEntry.acquireCount++;
                                        logger.debug("lock:bk note re acquired lock:" + noteGuid + " acquire count = " + lockEntry.acquireCount, null);
                                    }
                                    else {
                                        logger.debug("lock:bk note lost lock:" + noteGuid, null);
                                        synchronized(remmgr)
                                        {
                                            RemoteSyvoTroManager.this.lockEntries.remove(noteGuid);
                                            RemoteSyvoTroManager.this.lockedGuids.remove(noteGuid);
                                        }
                                    }
                                }
                                else
                                {
                                    logger.error("lock:bk could not get client for " + noteGuid, null);
                                }
                            }
                            catch(Throwable t)
                            {
                                SyvoTroManager.LOG.error("lock:bk note lost lock:" + noteGuid, t);
                                synchronized(RemoteSyvoTroManager.this)
                                {
                                    RemoteSyvoTroManager.this.lockEntries.remove(noteGuid);
                                    RemoteSyvoTroManager.this.lockedGuids.remove(noteGuid);
                                }
                                try
                                {
                                    // Called with isLinked and isBusiness false and with no linked
                                    // notebook or filter, whatever kind of note this is; release
                                    // is true.
                                    RemoteSyvoTroManager.this.updateServerNoteAsync(noteGuid, false, false, true, null, null);
                                }
                                catch(Throwable t2)
                                {
                                    SyvoTroManager.LOG.error("lock:bk", t2);
                                }
                            }
                            finally
                            {
                                if(client != null)
                                {
                                    // The client is handed back only when one was opened, and this
                                    // happens whether the renewal succeeded or not.
                                    NoteStoreClientFactory.release(client);
                                }
                            }
                        }
                        else
                        {
                            // An expired note is removed from lockEntries only. It stays in
                            // lockedGuids until the release task below finishes and clears it.
                            SyvoTroManager.LOG.debug("lock:bk note has expired:" + noteGuid + " diff =" + diff, null);
                            synchronized(RemoteSyvoTroManager.this)
                            {
                                RemoteSyvoTroManager.this.lockEntries.remove(noteGuid);
                            }
                            try
                            {
                                // Pushes the note and releases the server lock. That task's
                                // finally block also removes the note from lockedGuids.
                                RemoteSyvoTroManager.this.updateServerNoteAsync(noteGuid, false, false, true, null, null);
                            }
                            catch(Throwable t)
                            {
                                SyvoTroManager.LOG.error("lock:bk", t);
                            }
                        }
                    }
                }
                catch(Throwable t)
                {
                    SyvoTroManager.LOG.error(t, null);
                }
                finally
                {
                    // Reschedules only while entries remain and no run is already queued. Once the
                    // map is empty the chain stops, and the next successful acquire starts it
                    // again.
                    synchronized(RemoteSyvoTroManager.this)
                    {
                        if(RemoteSyvoTroManager.this.lockEntries.size() > 0 && RemoteSyvoTroManager.this.expiryExecutor.getQueue().size() == 0)
                        {
                            SyvoTroManager.LOG.debug("lock:bk restarted note lock runnable", null);
                            RemoteSyvoTroManager.this.expiryExecutor.schedule(RemoteSyvoTroManager.this.expiryRunnable, 50000L, TimeUnit.MILLISECONDS);
                        }
                        else {
                            SyvoTroManager.LOG.debug("lock:bk Not restarted lock runnable", null);
                        }
                    }
                }
            }
        };

        /**
         * Private so that instances come only from forAccount, which first checks that locking is
         * supported.
         */
        private RemoteSyvoTroManager(Account account)
        {
            super();
            this.account = account;
        }

        /** Runs one lock operation on the single lock thread; the operation tells the callback. */
        private static final class LockTask implements Runnable
        {
            private final RemoteSyvoTroManager manager;
            private final int operation;
            private final String noteGuid;
            private final boolean isLinked;
            private final boolean isBusiness;
            private final SyvoTroCallback callback;

            LockTask(RemoteSyvoTroManager manager, int operation, String noteGuid, boolean isLinked, boolean isBusiness,
                    SyvoTroCallback callback)
            {
                this.manager = manager;
                this.operation = operation;
                this.noteGuid = noteGuid;
                this.isLinked = isLinked;
                this.isBusiness = isBusiness;
                this.callback = callback;
            }

            @Override
            public void run()
            {
                // Runs on singleExecutor's single thread, so lock operations from submitLockTask
                // never overlap one another. The return value is discarded because results go to
                // the callback.
                manager.invokeLockOperation(operation, noteGuid, isLinked, isBusiness, callback);
            }
        }

        /**
         * Fetches the sharing of the note's notebook, which stores its users (the unknown lock
         * holder among them) in user_info, so the holder's name can be shown.
         */
        private static final class SyncUserTask implements Runnable
        {
            private final RemoteSyvoTroManager manager;
            private final String noteGuid;
            private final boolean isLinked;
            private final boolean isBusiness;

            SyncUserTask(RemoteSyvoTroManager manager, String noteGuid, boolean isLinked, boolean isBusiness)
            {
                this.manager = manager;
                this.noteGuid = noteGuid;
                this.isLinked = isLinked;
                this.isBusiness = isBusiness;
            }

            @Override
            public void run()
            {
                // Linked notes resolve to their linked notebook's guid and other notes to their
                // own notebook's guid. A note with no notebook found leaves the sharing info
                // untouched.
                Account account = manager.account;
                String notebookGuid = isLinked
                        ? account.getNoteHelper().getLinkedNotebookGuidForNote2(noteGuid)
                        : account.getNoteHelper().getNotebookGuidForNote2(noteGuid, false);
                if (notebookGuid != null)
                {
                    account.getSyncState().updateSharingInfo(notebookGuid, isLinked, isBusiness);
                }
            }
        }

        /**
         * Every caller holds the monitor, so clearing and submitting happen together. Requests
         * still waiting in the queue are dropped and never run, and their callbacks get no result,
         * so only the newest request waits behind the one that is running.
         */
        private void submitLockTask(final int lockAction, final String noteGuid,
                final boolean isLinked, final boolean isBusiness, final SyvoTroCallback callback)
        {
            lockQueue.clear();
            singleExecutor.submit(new LockTask(this, lockAction, noteGuid, isLinked, isBusiness, callback));
        }

        // operations: 1 lock status, 2 lock presence, 3 acquire lock, 4 release lock
        final PresenceEvent invokeLockOperation(final int operation, final String guid,
                final boolean isLinked, final boolean business, final SyvoTroCallback callback)
        {
            // Returns a PresenceEvent only for operation 2. Every other operation reports through
            // the callback and returns null. The loop makes at most two passes: the only way to
            // start the second pass is the auth-token retry on the first pass, and every other
            // path ends the loop after one pass.
            boolean shouldRetry = true;
            int tries = 0;
            while (shouldRetry)
            {
                tries++;

                NoteStoreClient ns = null;
                try
                {
                    LOG.debug("lock:" + LockOperation.toName(operation) + " guid = " + guid, null);
                    // A new buffer for each call, because this can run on the lock thread and on a
                    // caller's thread (through getLockStatus) at the same time as the expiry task.
                    StringBuilder authToken = new StringBuilder();
                    ns = openSyncConnection(account, guid, authToken, operation);
                    if (ns != null)
                    {
                        LOG.debug("lock:calling " + LockOperation.toName(operation), null);
                        // Only acquire requests are delayed, by five seconds, and only while this
                        // test preference is on.
                        if (PreferenceRegistry.TestPrefs.delaySyvoTroAcquisition.isEnabled())
                        {
                            // test preference: delay acquiring the lock
                            if (operation == 3)
                            {
                                try
                                {
                                    Thread.sleep(5000);
                                }
                                catch (Throwable t)
                                {
                                    //OK, ignore the error
                                }
                            }
                        }
                        ClearOperation newStatus = fetchSyvoTroStatus(operation, guid, ns, authToken.toString());
                        LOG.debug("lock:" + LockOperation.toName(operation) + " success", null);

                        // A plain status query skips viewer loading, lock bookkeeping and the
                        // callback, and returns the event to the synchronous caller.
                        if (operation == 2)
                        {
                            return buildLockResult(operation, newStatus, guid, isLinked, business);
                        }

                        HashMap<Integer, RecipientEntry> users = null;
                        LOG.debug("getting viewer information for view presence", null);
                        List<Integer> viewerIds = newStatus.getViewingUserIds();
                        // Viewer avatars are looked up only when someone is viewing. Otherwise the
                        // event's viewers field is set to null.
                        if (viewerIds != null && !newStatus.getViewingUserIds().isEmpty())
                        {
                            users = SyvoTroManager.loadViewerAvatars(newStatus, account);
                        }
                        // Errors in the bookkeeping below or in the callback are only logged. They
                        // are not reported as failures, because the server call itself has already
                        // succeeded.
                        try
                        {
                            if (operation == 3)
                            {
                                synchronized (this)
                                {
                                    // A new entry starts with acquireCount 0. Each acquire moves
                                    // lastAcquireTime forward, which resets the expiry task's
                                    // 149-second window for this note.
                                    lockedGuids.add(guid);
                                    LockEntry entry = lockEntries.get(guid);
                                    if (entry == null)
                                    {
                                        entry = new LockEntry();
                                        lockEntries.put(guid, entry);
                                    }
                                    entry.lastAcquireTime = System.currentTimeMillis();
                                    // Starts the expiry chain when no run is pending yet. A
                                    // repeated acquire does not queue a second run.
                                    if (expiryExecutor.getQueue().size() == 0)
                                    {
                                        expiryExecutor.schedule(expiryRunnable, 50000L, TimeUnit.MILLISECONDS);
                                    }
                                }
                            }
                            else
                            {
                                if (operation == 4)
                                {
                                    // A release forgets only the locked flag. The lockEntries
                                    // entry stays until removeAcquireCount, the expiry task or a
                                    // release through updateServerNoteAsync removes it.
                                    unmarkLocked(guid);
                                }
                                else if (operation == 1)
                                {
                                    // unmark the note unless the current user holds the lock
                                    if (newStatus.isSetLockHolderUserId())
                                    {
                                        int lockHolder = newStatus.getLockHolderUserId();
                                        // If the user id cannot be read, uid stays 0, so the note
                                        // is unmarked unless the reported holder id is also 0.
                                        int uid = 0;
                                        try
                                        {
                                            uid = account.getUserId();
                                        }
                                        catch (Exception e)
                                        {
                                            LOG.error(e, null);
                                        }
                                        if (uid != lockHolder)
                                        {
                                            unmarkLocked(guid);
                                        }
                                    }
                                    else
                                    {
                                        unmarkLocked(guid);
                                    }
                                }
                            }

                            PresenceEvent newEvent = buildLockResult(operation, newStatus, guid, isLinked, business);
                            // Without a callback the result is still built, which can still queue
                            // a SyncUserTask, and is then dropped.
                            if (callback != null)
                            {
                                if (!PreferenceRegistry.TestPrefs.testFakeViewPresence.isEnabled())
                                {
                                    // While the fake-view-presence test preference is on, the
                                    // viewers field is left as the builder set it, and the users
                                    // loaded above are not used.
                                    newEvent.viewers = users;
                                }
                                callback.onResult(newEvent);
                            }
                        }
                        catch (Throwable t)
                        {
                            LOG.error(t, null);
                        }
                    }
                    else
                    {
                        // Thrown when no session or client could be opened. The generic handler
                        // below turns it into failure code 2.
                        throw new IllegalStateException("user does not have access to "
                                + LockOperation.toName(operation) + " for " + guid);
                    }
                }
                catch (EvernoteApiException e)
                {
                    LOG.error("lock: " + LockOperation.toName(operation) + ":fail code = " + e.getErrorCode(), e);
                    try
                    {
                        int lockEventCode;
                        // Maps the error to a failure code. PERMISSION_DENIED gives 5 when the
                        // error's parameter is "lock", compared without case, and 3 otherwise.
                        // INVALID_AUTH or AUTH_EXPIRED gives 6 for linked or business notes when
                        // no retry happens, and 7 for personal notes. Any other error code gives
                        // 6.
                        ErrorCode errorCode = e.getErrorCode();
                        if (errorCode == ErrorCode.PERMISSION_DENIED)
                        {
                            boolean lockPermissionRevoked = "lock".equalsIgnoreCase(e.getParameter());
                            lockEventCode = lockPermissionRevoked ? 5 : 3;
                        }
                        else if (errorCode == ErrorCode.INVALID_AUTH
                                || errorCode == ErrorCode.AUTH_EXPIRED)
                        {
                            if (isLinked || business)
                            {
                                // a linked or business token may have expired: expire it and retry once
                                if (tries == 1 && expireAuthTokenIfNeeded(guid, isLinked, business))
                                {
                                    // Retries only on the first pass and only if a token was
                                    // expired. The finally block returns the client before the
                                    // next pass opens a new one with a fresh token.
                                    continue;
                                }
                                lockEventCode = 6;
                            }
                            else
                            {
                                lockEventCode = 7;
                            }
                        }
                        else if (operation == 3
                                && errorCode == ErrorCode.UNSUPPORTED_OPERATION
                                && TextUtils.equals(e.getParameter(), "noteNotShared"))
                        {
                            // Acquiring a lock on a note that is not shared is not treated as an
                            // error. The method returns with no callback at all.
                            LOG.warn("invokeInternal()::attempted to acquire a lock on a non-shared note:" + guid + " ignoring", null);
                            return null;
                        }
                        else
                        {
                            lockEventCode = 6;
                        }
                        notifyFailure(operation, lockEventCode, e, callback);
                    }
                    catch (Throwable t)
                    {
                        LOG.error("lock:fail", t);
                    }
                }
                catch (EdamUserException e)
                {
                    LOG.error("lock: " + LockOperation.toName(operation) + ":fail", e);
                    // EdamUserException errors are reported with failure code 4. Anything else
                    // that is not an EvernoteApiException, such as a missing client or an
                    // unsupported operation number, is reported with code 2.
                    notifyFailure(operation, 4, e, callback);
                }
                catch (Throwable t)
                {
                    LOG.error("lock: " + LockOperation.toName(operation) + ":fail", t);
                    notifyFailure(operation, 2, t, callback);
                }
                finally
                {
                    if (ns != null)
                    {
                        try
                        {
                            NoteStoreClientFactory.release(ns);
                        }
                        catch (Throwable t)
                        {
                            LOG.error(t, null);
                        }
                    }
                }

                // Reached after every pass that did not hit the continue, including failed ones,
                // so failures are never retried here.
                shouldRetry = false;
            }
            return null;
        }

        /**
         * Returns true when the server note has at least one non-empty tag guid that is not in the
         * local list, and adds each such guid to addedTags. For example, server tags [a, b] and
         * local tags [b, c] add a to addedTags: the set starts as {a, b}, b is then removed,
         * leaving {a}, so the result is true. A null list on either side counts as having no tags.
         */
        static boolean addTagDifferences(RemoteSyvoTroManager remmgr,
                Note updatedNote, String noteGuid, boolean isLinked, List<String> addedTags)
        {
            List<String> serverTags = updatedNote.getTagGuids();
            List<String> localTags = remmgr.account.getNoteProvider().getTagGuidsForNote(noteGuid, isLinked);
            HashSet<String> localTagsCopy = new HashSet<>();
            // collect the server's tags, noting those not stored locally
            if(serverTags != null)
            {
                for(String serverTag : serverTags)
                {
                    if(!TextUtils.isEmpty(serverTag))
                    {
                        if(localTags == null || !localTags.contains(serverTag))
                        {
                            addedTags.add(serverTag);
                        }
                        localTagsCopy.add(serverTag);
                    }
                }
            }
            if(localTags != null)
            {
                // drop the tags that are already stored locally
                for(String localTag : localTags)
                {
                    if(!TextUtils.isEmpty(localTag))
                    {
                        localTagsCopy.remove(localTag);
                    }
                }
            }
            if(!localTagsCopy.isEmpty())
            {
                return true;
            }
            return false;
        }

        /**
         * Fetches each new tag by guid, skipping tags that fail to load or come back null. It then
         * stores the found tags in one place, checked in this order: the business tag store if
         * isBusiness, else the linked-notebook store if isLinked, else the personal store. Nothing
         * is stored when no tag loaded.
         */
        static void syncMergedNotes(RemoteSyvoTroManager remmgr, List<String> additionalTags, BaseSession session, SyncConnection sc, boolean isBusiness, boolean isLinked, String linkedNotebookGuid)
        {
            if(!additionalTags.isEmpty())
            {
                NoteStoreClient ns = sc.getClient();
                HashMap<String, Tag> guidsAndTags = new HashMap<>();
                for(String tagGuid : additionalTags)
                {
                    try
                    {
                        Tag tag = ns.getTag(session.getAuthenticationToken(), tagGuid);
                        if(tag != null)
                        {
                            guidsAndTags.put(tagGuid, tag);
                        }
                    }
                    catch(Throwable t)
                    {
                        SyvoTroManager.LOG.error(t, null);
                    }
                }
                if(guidsAndTags.size() > 0)
                {
                    if(isBusiness)
                    {
                        SyncService.storeBusinessTags(remmgr.account, guidsAndTags, false);
                    }
                    else if(isLinked)
                    {
                        SyncService.storeLinkedNotebookTags(remmgr.account, guidsAndTags, false, linkedNotebookGuid);
                    }
                    else {
                        SyncService.storePersonalTags(remmgr.account, guidsAndTags, false);
                    }
                }
            }
        }

        /**
         * Operations 1 and 2 both read the lock status. Any number other than 1 to 4 throws
         * IllegalArgumentException, which invokeLockOperation reports as failure code 2.
         */
        private ClearOperation fetchSyvoTroStatus(int operation, String guid, NoteStoreClient noteStoreClient, String noteStoreToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException
        {
            switch (operation)
            {
                case 3:
                    return noteStoreClient.acquireSyvoTro(noteStoreToken, guid);
                case 4:
                    return noteStoreClient.releaseSyvoTro(noteStoreToken, guid);
                case 2:
                case 1:
                    return noteStoreClient.getSyvoTroStatus(noteStoreToken, guid);
                default:
                    throw new IllegalArgumentException("getSyvoTroStatus - unsupported operation " + LockOperation.toName(operation));
            }
        }

        /**
         * Returns true when a business token was expired, or when the note's linked notebook was
         * found, even if that notebook has no session to expire. Returns false when no linked
         * notebook is found or when any step throws; a personal note throws on purpose, so it also
         * returns false.
         */
        private boolean expireAuthTokenIfNeeded(String guid, boolean isLinked, boolean isBusiness)
        {
            try
            {
                if (isLinked || isBusiness)
                {
                    Context context = Evernote.getContext();
                    EvernoteSession session = EvernoteService.getSession(context, account.getInfo());

                    if (isBusiness)
                    {
                        session.getBusinessSession(context).expireAuthToken();
                        return true;
                    }
                    else
                    {
                        String target = account.getNoteHelper().getLinkedNotebookGuid(guid);
                        if (target != null)
                        {
                            BaseSession bs = session.getLinkedNotebookSession(target);
                            if (bs != null)
                            {
                                bs.expireAuthToken();
                            }
                            return true;
                        }
                        else
                        {
                            LOG.error("notebook not found for guid:" + guid, null);
                        }
                    }
                }
                else
                {
                    throw new RuntimeException("personal token auth not handled");
                }
            }
            catch (Throwable t)
            {
                LOG.error("handleExpiredAuthToken", t);
            }
            return false;
        }

        /**
         * For status, presence and acquire, the event gets the note's local update sequence number
         * and state mask. A lock holder with no known name queues a SyncUserTask, so a later
         * lookup can show the name. A release result carries only what forStatus sets.
         */
        private PresenceEvent buildLockResult(int operation, ClearOperation status, String guid, boolean isLinked, boolean business)
        {
            PresenceEvent result = PresenceEvent.forStatus(operation, status);
            if (operation == 1 || operation == 2 || operation == 3)
            {
                if (status.isSetLockHolderUserId())
                {
                    int uid = status.getLockHolderUserId();
                    if (account.getNoteHelper().getUserName2(uid) == null)
                    {
                        synchronized (this)
                        {
                            syncUserExecutor.submit(new SyncUserTask(this, guid, isLinked, business));
                        }
                    }
                }

                result.updateSequenceNum = account.getNoteHelper().getCurrentUsn2(guid, isLinked);
                result.noteState = account.getNoteHelper().getNoteStateMask(guid, isLinked);
            }
            return result;
        }

        /**
         * Like acquire and release, this drops any lock requests still waiting before queuing its
         * own.
         */
        @Override
        public synchronized void refreshLockAsync(String noteGuid, boolean isLinked,
                boolean isBusiness, SyvoTroCallback syvoTroCallback)
        {
            submitLockTask(1, noteGuid, isLinked, isBusiness, syvoTroCallback);
        }

        /**
         * Runs the status request on the calling thread while holding this manager's monitor, so
         * other synchronized methods and the expiry task's locked sections wait until the network
         * call ends. Returns null on any failure.
         */
        @Override
        public synchronized PresenceEvent getLockStatus(String noteGuid, boolean isLinked, boolean isBusiness)
        {
            return invokeLockOperation(2, noteGuid, isLinked, isBusiness, null);
        }

        @Override
        public synchronized void acquireLockAsync(String noteGuid, boolean isLinked, boolean isBusiness, SyvoTroCallback callback)
        {
            submitLockTask(3, noteGuid, isLinked, isBusiness, callback);
        }

        @Override
        public synchronized boolean isLocked(String noteGuid)
        {
            return lockedGuids.contains(noteGuid);
        }

        @Override
        public synchronized void releaseLockAsync(String noteGuid, boolean isLinked, boolean isBusiness, SyvoTroCallback queued)
        {
            submitLockTask(4, noteGuid, isLinked, isBusiness, queued);
        }

        /**
         * Returns 1 when no entry exists. Otherwise it returns the number of background renewals
         * since the acquire that created the entry. For example, an acquire followed by two
         * successful renewals gives 2, and an acquire never renewed gives 0.
         */
        @Override
        public synchronized int removeAcquireCount(String noteGuid)
        {
            LockEntry entry = lockEntries.remove(noteGuid);
            if (entry == null)
            {
                return 1;
            }
            return entry.acquireCount;
        }

        @Override
        public synchronized void updateLocalNoteAsync(
                final String noteGuid, final boolean isLinked, final String linkedNotebookGuid, final NotebookRestrictions noteFilter,
                final boolean isBusiness, final SyvoTroCallback callback)
        {
            SyvoTroManager.LOG.debug("lock:updateLocalNote, callback = " + callback, null);
            // Each refresh opens its own session and connection on the update-local thread. At
            // most ten refreshes can wait behind the running one before further submits are
            // rejected.
            updateLocalExecutor.submit(new Runnable(){

                @Override
                public void run()
                {

                    SyvoTroManager.LOG.debug("lock:updateLocalNote, submitted Runnable entered", null);

                    BaseSession session = null;
                    SyncConnection sc = null;
                    NoteStoreClient client = null;
                    try
                    {
                        session = NotePermissionHelper.getSessionForNote(noteGuid, account);
                        sc = session.getSyncConnection();
                        client = sc.getClient();
                        Note updatedNote = NoteSyncManager.getInstance().downloadNote(account, noteGuid);
                        int currentUsn = account.getNoteHelper().getCurrentUsn2(noteGuid, isLinked);

                        boolean updated = false;
                        boolean didUpdate = false;
                        // Equal sequence numbers mean the local copy is current, so nothing is
                        // written and the callback is told that no update happened.
                        if(updatedNote.getUpdateSequenceNum() != currentUsn)
                        {
                            SyvoTroManager.LOG.debug("lock:updateNote refresh, server usn =" + updatedNote.getUpdateSequenceNum() + " currentUsn = " + currentUsn, null);
                            List<String> additionalTags = new ArrayList<>();
                            try
                            {
                                // The tag check must run before updateLocalNote, because it
                                // compares the server's tags against the local tags as they stood
                                // before the update.
                                updated = RemoteSyvoTroManager.addTagDifferences(RemoteSyvoTroManager.this, updatedNote, noteGuid, isLinked, additionalTags);
                            }
                            catch(Throwable t)
                            {
                                SyvoTroManager.LOG.error("lock:tag check", t);
                            }
                            NoteSyncManager.getInstance().updateLocalNote(account, noteGuid, updatedNote, isLinked, isBusiness, session, sc, linkedNotebookGuid, noteFilter, true, null);
                            if(updated)
                            {
                                // New tag records are fetched only after the note itself has been
                                // written locally.
                                RemoteSyvoTroManager.syncMergedNotes(RemoteSyvoTroManager.this, additionalTags, session, sc, isBusiness, isLinked, linkedNotebookGuid);
                            }
                            didUpdate = true;
                        }
                        else
                        {
                            SyvoTroManager.LOG.debug("lock:updateNote no refresh, server usn is same:" + currentUsn, null);
                        }
                        try
                        {
                            if(callback != null)
                            {
                                SyvoTroManager.LOG.debug("lock:calling into callback for UPDATE_NOTE", null);
                                final PresenceEvent newEvent = PresenceEvent.forUpdate(didUpdate);
                                callback.onResult(newEvent);
                            }
                        }
                        catch(Throwable t)
                        {
                            SyvoTroManager.LOG.error(t, null);
                        }
                    }
                    catch(Throwable t)
                    {
                        SyvoTroManager.LOG.error("lock: updateNote :fail", t);
                        // 5: update note, 2: failure
                        notifyFailure(5, 2, t, callback);
                    }
                    finally
                    {
                        // The connection is closed only when no client was taken from it.
                        // Otherwise, releasing the client is the only cleanup done.
                        if(client == null)
                        {
                            if(sc != null)
                            {
                                try
                                {
                                    sc.close();
                                }
                                catch(Throwable t)
                                {
                                    SyvoTroManager.LOG.error(t, null);
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                NoteStoreClientFactory.release(client);
                            }
                            catch(Throwable t)
                            {
                                SyvoTroManager.LOG.error(t, null);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public synchronized void updateServerNoteAsync(
                final String noteGuid, final boolean isLinked, final boolean isBusiness, final boolean release,
                final String linkedNotebookGuid, final NotebookRestrictions noteFilter)
        {
            // Makes at most five push attempts. A conflict writes the server's note locally,
            // merges the tags and loops to push again. Any other push error ends the loop without
            // a retry. A sixth pass only logs and stops.
            updateServerExecutor.submit(new Runnable(){

                @Override
                public void run()
                {
                    SyncConnection sc = null;
                    NoteStoreClient client = null;
                    try
                    {
                        BaseSession session = null;
                        try
                        {
                            session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getPermissions2(account, noteGuid).updateContentSession, noteGuid, account);
                        }
                        catch(Throwable t)
                        {
                            SyvoTroManager.LOG.error("getSession", t);
                        }
                        // Without a write session nothing is pushed. When release is set, local
                        // lock state is still cleared in the finally block, even though the server
                        // lock was not released.
                        if(session == null)
                        {
                            throw new IllegalStateException("no access");
                        }

                        sc = session.getSyncConnection();
                        int maxTrys = 5;
                        int trys = 0;
                        boolean needsUpdate = true;
                        while(needsUpdate)
                        {
                            trys++;
                            needsUpdate = false;
                            try
                            {
                                if(trys <= maxTrys)
                                {
                                    NoteSyncManager.getInstance().updateServerNote(account, noteGuid, isLinked, isBusiness, true);
                                    needsUpdate = false;
                                }
                                else
                                {
                                    SyvoTroManager.LOG.error("lock:issue with merging, max tries exceeded", null);
                                }
                            }
                            catch(NoteSyncManager.NoteConflictException e)
                            {
                                SyvoTroManager.LOG.error("lock:usn mismatch with server, client usn = " + e.mClientNote.getUpdateSequenceNum() + " server usn = " + e.mServerNote.getUpdateSequenceNum(), null);
                                try
                                {
                                    boolean updated = false;
                                    List<String> additionalTags = new ArrayList<>();
                                    try
                                    {
                                        updated = RemoteSyvoTroManager.addTagDifferences(RemoteSyvoTroManager.this, e.mServerNote, noteGuid, isLinked, additionalTags);
                                    }
                                    catch(Throwable t)
                                    {
                                        SyvoTroManager.LOG.error("lock:tag check", t);
                                    }
                                    NoteSyncManager.getInstance().updateLocalNote(
                                            account, noteGuid, e.mServerNote, isLinked, isBusiness, session, sc,
                                            linkedNotebookGuid, noteFilter, false, null);
                                    // the merged note is pushed again on the next pass
                                    needsUpdate = true;
                                    if(updated)
                                    {
                                        RemoteSyvoTroManager.syncMergedNotes(RemoteSyvoTroManager.this, additionalTags, session, sc, isBusiness, isLinked, linkedNotebookGuid);
                                    }
                                }
                                catch(Throwable t)
                                {
                                    SyvoTroManager.LOG.error("lock:issue with merging", t);
                                }
                            }
                            catch(Throwable t)
                            {
                                SyvoTroManager.LOG.error("lock:", t);
                            }
                        }

                        if(release)
                        {
                            // The release uses the same write session as the push, so its token
                            // matches the session that made the update.
                            client = sc.getClient();
                            ClearOperation newStatus = client.releaseSyvoTro(session.getAuthenticationToken(), noteGuid);
                            if(newStatus.isSetLockHolderUserId())
                            {
                                LOG.debug("lock:bk lock release, note locked by" + newStatus.getLockHolderUserId(), null);
                            }
                            else {
                                LOG.debug("lock:bk lock released, lock free", null);
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        SyvoTroManager.LOG.error("lock:", t);
                    }
                    finally
                    {
                        // Local lock tracking is cleared whenever release is set, whether the push
                        // and the server release succeeded or not.
                        if(release)
                        {
                            synchronized(RemoteSyvoTroManager.this)
                            {
                                try
                                {
                                    lockedGuids.remove(noteGuid);
                                    lockEntries.remove(noteGuid);
                                }
                                catch(Throwable t)
                                {
                                    SyvoTroManager.LOG.error(t, null);
                                }
                            }
                        }
                        if(client == null)
                        {
                            if(sc != null)
                            {
                                try
                                {
                                    sc.close();
                                }
                                catch(Throwable t)
                                {
                                    SyvoTroManager.LOG.error(t, null);
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                NoteStoreClientFactory.release(client);
                            }
                            catch(Throwable t)
                            {
                                SyvoTroManager.LOG.error(t, null);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Does nothing when there is no callback. An exception thrown by the callback is logged
         * and is not passed on.
         */
        private void notifyFailure(int operation, int failureCode, Throwable source, SyvoTroCallback callback)
        {
            if(callback != null)
            {
                try
                {
                    PresenceEvent errorResult = PresenceEvent.forFailure(operation, failureCode, source);
                    callback.onResult(errorResult);
                }
                catch(Throwable t)
                {
                    SyvoTroManager.LOG.error("Failed to invoke callback", t);
                }
            }
        }

        /**
         * Removes only the locked flag. The acquire bookkeeping in lockEntries is left as it is.
         */
        private synchronized void unmarkLocked(String noteGuid)
        {
            lockedGuids.remove(noteGuid);
        }
    }

    /**
     * acquireCount counts successful background renewals. lastAcquireTime holds the wall-clock
     * milliseconds of the last explicit acquire and is the basis for the 149-second expiry check.
     */
    private static final class LockEntry
    {
        int acquireCount;
        long lastAcquireTime;
    }

    /**
     * Each call creates a new ten-slot queue, so bounded executors never share waiting work.
     */
    static ExecutorService createBoundedExecutor(String label)
    {
        return createNamedExecutor(label, new ArrayBlockingQueue<Runnable>(10));
    }

    /**
     * Acquire (3), update note (5) and release (4) use the note's write session, and every other
     * operation uses its read session. Returns null when no session exists or any step throws. The
     * caller's token buffer is overwritten only when a session is found, and the caller must hand
     * a non-null client back to NoteStoreClientFactory.release.
     */
    static NoteStoreClient openSyncConnection(Account account, String noteGuid,
            StringBuilder tokenBuilder, int operation)
    {
        NoteStoreClient client = null;
        try
        {
            NotePermissions acl = NotePermissionHelper.getPermissions2(account, noteGuid);
            int sessionType;
            // acquire lock, update note and release lock use the write session
            if (operation == 3 || operation == 5 || operation == 4)
            {
                sessionType = acl.updateContentSession;
            }
            else
            {
                sessionType = acl.readSession;
            }
            BaseSession session = NotePermissionHelper.getSessionForType(sessionType, noteGuid, account);
            if (session == null)
            {
                LOG.error("No session found for session type" + sessionType, null);
            }
            else
            {
                tokenBuilder.setLength(0);
                tokenBuilder.append(session.getAuthenticationToken());
                SyncConnection sc = session.getSyncConnection();
                client = sc.getClient();
            }
        }
        catch (Throwable t)
        {
            LOG.error("lock:getAuthToken", t);
        }
        return client;
    }

    private static ExecutorService createNamedExecutor(String label, BlockingQueue<Runnable> queue)
    {
        // With a core size of 0 and a maximum of 1, there is at most one worker thread, and it
        // exits after 60 idle seconds. Tasks run in queue order. Once the queue is full, further
        // submits are rejected by the executor's default policy with a RejectedExecutionException.
        return new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, queue,
                new NamedThreadFactory("SyvoTroManager-" + label));
    }

    /**
     * Create and return a note lock manager for this account. If the account
     * does not support the service, this will return a no-op instance.
     *
     * @param account to base the manager on
     * @return a note lock manager
     */
    public static SyvoTroManager forAccount(@NonNull Account account)
    {
        // Each call returns a new remote manager with its own lock state, expiry task and
        // executors. Callers that need consistent isLocked answers must keep reusing one instance.
        if (account.getInfo().isNoteLockingSupported())
        {
            return new RemoteSyvoTroManager(account);
        }
        return NO_OP_MANAGER;
    }

    /**
     * Returns null when the status or its viewer list is null. Otherwise it maps each viewer other
     * than the current user to a RecipientEntry, taken from the status's unknown-user contacts
     * when present and from the local identities table otherwise. It then marks the lock holder
     * and swaps in any non-empty photo URL from UserProfileManager.
     */
    public static HashMap<Integer, RecipientEntry> loadViewerAvatars(
            ClearOperation status, Account account) throws Exception
    {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

        HashMap<Integer, RecipientEntry> userEntries = null;
        if (status != null && status.getViewingUserIds() != null)
        {
            Cursor cursor = null;
            userEntries = new HashMap<>(status.getViewingUserIds().size());
            try
            {
                Map<Integer, Contact2> unknownUsers = status.getUnknownUsers();
                for (Integer userId : status.getViewingUserIds())
                {
                    if (account.getUserId() == userId)
                    {
                        // The current user does show in the view states, ignore it
                        continue;
                    }

                    // A contact key that maps to null skips the viewer altogether. A viewer with
                    // no identities rows is still added, but with only the user id set.
                    RecipientEntry re = new RecipientEntry();
                    if (unknownUsers != null && unknownUsers.containsKey(userId))
                    {
                        Contact2 contact = unknownUsers.get(userId);
                        if (contact == null)
                        {
                            continue;
                        }
                        re.userId = userId;
                        re.photoUrl = contact.getPhotoUrl();
                        re.name = contact.getName();
                        re.sameBusiness = false;
                    }
                    else
                    {
                        re.userId = userId;
                        // Only one cursor is open at a time: the previous viewer's cursor is
                        // closed before each query, and the last one is closed in finally.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        String[] columns = new String[]{"user_id", "photo_url", "name", "same_business"};
                        cursor = db.query("identities", columns, "user_id=?", new String[] {
                            String.valueOf(userId)
                        }, null, null, null);
                        if (cursor != null && cursor.moveToFirst())
                        {
                            // Takes the first row that has a photo URL, or the last row when none
                            // has one, with the name and business flag read from that same row.
                            // For example, rows (null, "A") and ("p", "B") give photo "p" and name
                            // "B".
                            do
                            {
                                re.photoUrl = cursor.getString(1);
                                re.name = cursor.getString(2);
                                re.sameBusiness = cursor.getInt(3) == 1;
                            }
                            while (re.photoUrl == null && cursor.moveToNext());
                        }
                    }
                    userEntries.put(userId, re);
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            // mark the current holder of the lock if required
            RecipientEntry entry = userEntries.get(status.getLockHolderUserId());
            // No entry is marked when the holder is not among the viewers or is the current user,
            // since the current user is never added to the map.
            if (entry != null)
            {
                entry.lockHolder = true;
            }

            // prefer the photo URL known to the user profile manager
            UserProfileManager upManager = UserProfileManager.getInstance();
            for (RecipientEntry ure : userEntries.values())
            {
                String photoUrl = upManager.getPhotoUrl(account, ure.userId);
                if (!TextUtils.isEmpty(photoUrl))
                {
                    ure.photoUrl = photoUrl;
                }
            }
        }
        return userEntries;
    }

    /**
     * Receives both successes and failures as PresenceEvent objects. The remote manager calls it
     * on its background executor threads, not on the thread that made the request.
     */
    public interface SyvoTroCallback
    {

        void onResult(PresenceEvent presenceEvent);
    }
}
