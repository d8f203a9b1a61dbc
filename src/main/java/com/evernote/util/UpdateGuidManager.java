/*
 * Resolves updated service GUIDs and records GUID updates for an account. It also gives per-GUID
 * mutual exclusion through lock and unlock, which callers must pair on the same thread.
 * getUpdateGuid, saveUpdateGuid, unlock and the map accesses inside lock all synchronize on the
 * singleton. These sections therefore run one at a time, while waiting for a GUID's lock happens
 * outside that monitor.
 */
package com.evernote.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNoteSyncHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stores and retrieves evernote service Guid
 */
public class UpdateGuidManager {

    protected static final logging.Logger2 log = new logging.Logger2(UpdateGuidManager.class.getSimpleName(), null);

    /**
     * Maps a GUID to its lock. An entry exists while a thread holds or waits for it. Guarded by
     * this.
     */
    private HashMap<String, ReentrantLock> locks = new HashMap<String, ReentrantLock>();

    public static UpdateGuidManager getInstance() {
        return UpdateGuidManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {

        protected static final UpdateGuidManager INSTANCE = new UpdateGuidManager();
    }

    /**
     * Runs the lookup on the io scheduler; on any error it logs and emits ""
     * instead of failing.
     */
    public io.reactivex.Single<String> getUpdateGuidObservable(@NonNull Account account,
                                                    @NonNull String updateGuidStored) {
        // The callable runs getUpdateGuid once per subscription, not at assembly time.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return getUpdateGuid(account, updateGuidStored);
            }

        }))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object throwable) throws Exception {
                        final Throwable t = (Throwable) throwable;

                        log.error("getUpdateGuidObservable() error: ", t);
                        return "";
                    }
                });
    }

    /**
     * Passes 0 as the third argument to the service lookup. Synchronized, so lookups run one at a
     * time and never alongside the other monitor sections.
     */
    public synchronized String getUpdateGuid(@Nullable Account account, String updateGuid) {
        return EvernoteService.getUpdatedGuid(account, updateGuid, 0);
    }

    /**
     * Get-or-create happens under the monitor, but acquiring happens outside it, so a waiting
     * thread doesn't block other GUIDs.
     */
    public void lock(String updateGuidIn) {
        ReentrantLock reentrantLock;

        while (true) {
            synchronized (this) {
                reentrantLock = locks.get(updateGuidIn);

                if (reentrantLock == null) {
                    reentrantLock = new ReentrantLock();
                    locks.put(updateGuidIn, reentrantLock);
                }
            }
            reentrantLock.lock();
            // unlock may have removed the entry while this thread waited, and a later caller may
            // have made a new lock. Holding the stale lock would let two threads in at once, so
            // this thread releases it and retries.
            synchronized (this) {
                if (locks.get(updateGuidIn) == reentrantLock) {
                    return;
                }
            }
            reentrantLock.unlock();
        }
    }

    public synchronized void saveUpdateGuid(@NonNull Account account, String rawGuid, String updateGuid) {
        LinkedNoteSyncHelper.addGuidUpdate(account, rawGuid, updateGuid, 0);
    }

    /**
     * Throws IOException when no lock exists for the GUID. ReentrantLock.unlock throws
     * IllegalMonitorStateException if the calling thread doesn't hold it.
     */
    public synchronized void unlock(String updateGuidIn) throws IOException {
        final ReentrantLock reentrantLock = locks.get(updateGuidIn);

        if (reentrantLock == null) {
            throw new IOException("trying to unlock which was not locked");
        }

        // Checked before unlocking. A waiter present at that moment keeps the entry, and lock's
        // recheck makes late arrivals retry.
        final boolean hadQueuedThreads = reentrantLock.hasQueuedThreads();
        reentrantLock.unlock();

        // A reentrant holder still has the lock after one unlock, so the entry stays until the
        // final release.
        if (!reentrantLock.isLocked() && !hadQueuedThreads) {
            locks.remove(updateGuidIn);
        }
    }

}
