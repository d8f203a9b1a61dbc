/*
 * Process-wide registry, reached through a lazily created singleton, of one ReentrantLock per note
 * guid and of open editing drafts keyed by guid. getLock creates locks on demand, and
 * unlockEditing drops them once nobody holds or waits for them. A dropped lock can still be taken
 * by a thread that fetched it earlier, so both lock paths check after acquiring that the lock is
 * still the one mapped to the guid. All map access goes through this instance's monitor, while the
 * blocking waits run outside it, so a wait on one guid does not hold up calls for other guids.
 */
package app.draft;

import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;

import logging.Logger2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DraftLockManager {
    protected static final Logger2 logger = new Logger2(DraftLockManager.class.getSimpleName(), null);
    private static final String className = DraftLockManager.class.getName();
    private static DraftLockManager instance = null;
    /**
     * Guid to lock. An entry exists from the first getLock for a guid until an unlockEditing finds
     * the lock free with no queued threads.
     */
    private final Map<String, ReentrantLock> locks = new HashMap();
    /**
     * Guid to open draft, kept apart from locks: adding, renaming or removing a session never
     * touches the locks map.
     */
    private final Map<String, BaseDraft> sessions = new HashMap();

    private DraftLockManager() {}

    /**
     * Walks a fresh stack trace and reports the first frame outside this class, which gives the
     * external caller for the log lines; returns an empty string if every frame belongs here.
     */
    private String getCallerLocation() {
        for (StackTraceElement element : new Exception().getStackTrace()) {
            String elementClass = element.getClassName();
            if (!className.equals(elementClass)) {
                return elementClass + "." + element.getMethodName() + " at line " + element.getLineNumber();
            }
        }
        return "";
    }

    /**
     * The synchronized method and the inner block both use the class monitor, so at most one
     * instance is ever built.
     */
    public static synchronized DraftLockManager getInstance() {
        DraftLockManager result;
        synchronized (DraftLockManager.class) {
            if (instance == null) {
                instance = new DraftLockManager();
            }
            result = instance;
        }
        return result;
    }

    /**
     * Runs under the instance monitor, like unlockEditing, so creating a lock and removing it
     * cannot interleave; two callers asking for the same guid get the same lock.
     */
    private synchronized ReentrantLock getLock(String guid) {
        ReentrantLock reentrantLock;
        reentrantLock = this.locks.get(guid);
        if (reentrantLock == null) {
            logger.debug("Creating lock", null);
            reentrantLock = new ReentrantLock();
            this.locks.put(guid, reentrantLock);
        }
        return reentrantLock;
    }

    /**
     * Compares by identity: false once the guid's entry has been removed or replaced by a newer
     * lock, which is how the lock loops spot an orphaned lock.
     */
    private synchronized boolean isCurrentLock(String guid, ReentrantLock lock) {
        return this.locks.get(guid) == lock;
    }

    public synchronized BaseDraft getSession(String guid) {
        return this.sessions.get(guid);
    }

    public synchronized boolean hasLocks() {
        return !this.locks.isEmpty();
    }

    public synchronized boolean hasSessions() {
        return !this.sessions.isEmpty();
    }

    public synchronized boolean hasSession(String guid) {
        return this.sessions.containsKey(guid);
    }

    /**
     * Reentrant, so nested calls from one thread raise the hold count, and each call needs its own
     * unlockEditing.
     */
    public void lockEditing(String guid) {
        try {
            ReentrantLock lock = getLock(guid);
            String callerLocation = getCallerLocation();
            Logger2 log = logger;
            log.debug("lockEditing - acquiring lock for: " + guid + " count: " + lock.getHoldCount() + ", caller: " + callerLocation, null);
            // On the main thread the wait is capped at 3000 ms. Other threads wait indefinitely.
            // A lock taken after its map entry was removed is let go, and the current one is taken.
            while (true) {
                if (NetworkUtils.isMainThread()) {
                    lock.tryLock(3000, TimeUnit.MILLISECONDS);
                } else {
                    lock.lock();
                }
                // Ends when the lock is not held (a timed-out main-thread attempt) or is held and
                // still mapped; only a held but orphaned lock goes round again.
                if (!lock.isHeldByCurrentThread() || isCurrentLock(guid, lock)) {
                    break;
                }
                lock.unlock();
                lock = getLock(guid);
            }
            log.debug("lockEditing - ACQUIRED lock for: " + guid + " count: " + lock.getHoldCount() + ", caller: " + callerLocation, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Always locks the lexicographically larger guid first to keep a stable lock order
    public void lockPair(String firstGuid, String secondGuid) {
        // Example: lockPair("a", "b") compares below zero, swaps, and locks b then a;
        // lockPair("b", "a") also locks b then a. Equal guids lock the same reentrant lock twice,
        // so two unlocks are needed.
        if (firstGuid.compareTo(secondGuid) <= 0) {
            String larger = secondGuid;
            secondGuid = firstGuid;
            firstGuid = larger;
        }
        lockEditing(firstGuid);
        lockEditing(secondGuid);
    }

    public synchronized void addSession(BaseDraft draft, String guid) throws Exception {
        // The check is on size alone, so with 500 sessions even re-adding an existing guid throws;
        // below that, a duplicate guid replaces the earlier draft.
        if (this.sessions.size() < 500) {
            this.sessions.put(guid, draft);
        } else {
            throw new Exception("Max editing session limit reached");
        }
    }

    /**
     * Moves the draft to newGuid and replaces any draft already there. When oldGuid has no draft
     * it throws and the map is unchanged. Locks keyed by the old guid are not moved.
     */
    public synchronized void renameSession(String oldGuid, String newGuid) throws Exception {
        BaseDraft draft = this.sessions.remove(oldGuid);
        if (draft != null) {
            this.sessions.put(newGuid, draft);
        } else {
            throw new Exception("Guid not found");
        }
    }

    /**
     * Each attempt waits up to timeoutMs, including each retry after an orphaned lock, so the
     * total wait can exceed timeoutMs. Returns true only when the lock held is the one still
     * mapped to the guid.
     */
    public boolean tryLockEditing(String guid, long timeoutMs) {
        try {
            ReentrantLock lock = getLock(guid);
            boolean tryLock = lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
            while (tryLock && !isCurrentLock(guid, lock)) {
                lock.unlock();
                lock = getLock(guid);
                tryLock = lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
            }
            String callerLocation = getCallerLocation();
            if (tryLock) {
                logger.debug("tryLockEditing - successfully acquired lock for: " + guid + " count: " + lock.getHoldCount()
                        + ", caller: " + callerLocation, null);
            } else {
                logger.debug("tryLockEditing - failed to acquire lock for: " + guid + " count: " + lock.getHoldCount()
                        + ", caller: " + callerLocation, null);
            }
            return tryLock;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Catches anything unlockEditing throws, including IllegalMonitorStateException when the
     * current thread does not hold the lock.
     */
    public synchronized boolean tryUnlockEditing(String guid) {
        try {
            unlockEditing(guid);
            return true;
        } catch (Exception e) {
            logger.error("tryUnlockEditing(): " + guid + " failed", e);
            return false;
        }
    }

    /**
     * A guid with no lock is reported and ignored rather than thrown. Unlocking a lock this thread
     * does not hold makes ReentrantLock throw IllegalMonitorStateException.
     */
    public synchronized void unlockEditing(String guid) throws IOException {
        ReentrantLock reentrantLock = this.locks.get(guid);
        if (reentrantLock == null) {
            ErrorReporter.reportRuntimeException(new IllegalStateException("trying to unlock which was not locked"));
            return;
        }
        reentrantLock.unlock();
        logger.debug("unlockEditing() - for: " + guid + ", hold count: " + reentrantLock.getHoldCount() + ", caller: " + getCallerLocation(), null);
        // Drops the entry only when nobody holds the lock and no thread is queued on it. A thread
        // that has fetched the lock through getLock but not yet started waiting can still take it,
        // and that is the case the lock loops check for.
        if (!reentrantLock.isLocked() && reentrantLock.getHoldCount() <= 0 && !reentrantLock.hasQueuedThreads()) {
            this.locks.remove(guid);
        }
    }

    public synchronized void removeSession(String guid) {
        this.sessions.remove(guid);
    }

    /**
     * Forwards the change to the guid's draft while holding the monitor, so the session cannot be
     * removed mid-update; when no draft is registered it does nothing and returns false.
     */
    public synchronized boolean applyChange(int changeType, String guid, String value) throws IOException {
        BaseDraft baseDraft;
        baseDraft = this.sessions.get(guid);
        if (baseDraft != null) {
            baseDraft.updateNote(changeType, guid, value);
        }
        return baseDraft != null;
    }

    // Callers name the operations above differently; each alias hands on to one of them.
    public void lock(String guid) {
        lockEditing(guid);
    }

    public void lockNote(String guid) {
        lockEditing(guid);
    }

    public void acquire(String guid) {
        lockEditing(guid);
    }

    public void acquireLock(String guid) {
        lockEditing(guid);
    }

    public void lockBoth(String firstGuid, String secondGuid) {
        lockPair(firstGuid, secondGuid);
    }

    public void unlock(String guid) throws IOException {
        unlockEditing(guid);
    }

    public void unlockNote(String guid) throws IOException {
        unlockEditing(guid);
    }

    public void release(String guid) throws IOException {
        unlockEditing(guid);
    }

    public void releaseLock(String guid) throws IOException {
        unlockEditing(guid);
    }

    /**
     * Reports whether a session is registered for the guid, not lock state; isEditing makes the
     * same check.
     */
    public boolean isLocked(String guid) {
        return hasSession(guid);
    }

    public boolean isEditing(String guid) {
        return hasSession(guid);
    }

    public BaseDraft getDraft(String guid) {
        return getSession(guid);
    }

    public boolean hasActiveDrafts() {
        return hasSessions();
    }
}
