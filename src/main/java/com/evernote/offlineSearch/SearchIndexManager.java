/*
 * Singleton that controls a single keyword-indexing thread: start and stop requests are posted as
 * messages to a Handler on the main looper, which either starts a fresh KeywordIndexThread or
 * interrupts the current one. A start message is dropped while sync runs, and the indexer is left
 * marked stopped, so a later startSearchIndex call can schedule it again. That call acts only when
 * the flag is set or force is true. All public methods are synchronized on the instance. The
 * static flag msRunningSearchIndexStopped is shared state: pause, clear and stop set it, while
 * resume and start clear it.
 */
package com.evernote.offlineSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.util.OfflineSearchUtil;

import logging.Logger2;

/**
 * This class manages the search index generator thread
 *
 */

public enum SearchIndexManager {
    INSTANCE;

    protected static final Logger2 LOGGER = Logger2.forClass(SearchIndexManager.class);
    private static final int MSG_START_SEARCH_INDEX = 1;
    private static final int MSG_STOP_SEARCH_INDEX = 2;

    // Indicates whether a running search indexer has been stopped
    protected static boolean msRunningSearchIndexStopped = false;
    /**
     * At most one indexing thread is referenced; replacing or stopping it interrupts the old
     * thread and nulls this field, so isRunning then reports false.
     */
    private KeywordIndexThread mKeywordThread;

    // dispatches start/stop requests on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SEARCH_INDEX:
                    // Skipping the start while sync runs avoids indexing alongside it; the flag
                    // set below is what lets the next startSearchIndex call without force try
                    // again.
                    if (!SyncService.isSyncing()) {
                        startSearchIndexThread(Evernote.getAppContext());
                    } else {
                        // sync is running now, mark the indexer as stopped
                        msRunningSearchIndexStopped = true;
                    }
                    break;
                case MSG_STOP_SEARCH_INDEX:
                    LOGGER.debug("MSG_STOP_SEARCH_INDEX", null);
                    stopSearchIndexThread();
                    break;
                default:
                    break;
            }
        }
    };

    public synchronized void cleanSearchDB(Account account) {
        LOGGER.debug("cleanSearchDB()", null);
        // Only a live thread is interrupted before the search DB is cleaned; unlike
        // clearSearchIndex, queued handler messages are left in place.
        if (mKeywordThread != null && mKeywordThread.isAlive()) {
            LOGGER.debug("stopSearchIndexThread()::stoping a running thread", null);
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
        OfflineSearchIndex.cleanSearchDb(account);
    }

    // clear search index table and indexer should be stopped
    public synchronized void clearSearchIndex(Account account) {
        LOGGER.debug("clearSearchIndex()", null);
        // Both queued messages are dropped first, so a delayed start cannot relaunch the indexer
        // after the index is cleared.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
        mHandler.removeMessages(MSG_START_SEARCH_INDEX);

        SearchIndexManager.INSTANCE.cleanSearchDB(account);
        msRunningSearchIndexStopped = true;
    }

    public synchronized boolean isRunning() {
        boolean isRunning = (mKeywordThread != null && mKeywordThread.isAlive());

        LOGGER.debug("isRunning:" + isRunning, null);
        return isRunning;
    }

    public synchronized void pauseSearchIndexThread() {
        LOGGER.debug("pauseSearchIndexThread()::pausing", null);

        // isRunning takes the same monitor again, which Java allows for the thread already holding
        // it.
        if (isRunning()) {
            if (!mKeywordThread.isPaused()) {
                LOGGER.debug("pauseSearchIndexThread()::Thread was running", null);
                mKeywordThread.pause();
            } else {
                LOGGER.debug("pauseSearchIndexThread()::Thread was already paused", null);
            }
        } else {
            LOGGER.warn("pauseSearchIndexThread()::thread not running", null);
        }

        // The flag is set even when no thread was running, so the next startSearchIndex call
        // schedules a start without needing force.
        msRunningSearchIndexStopped = true;
    }

    public synchronized void resumeSearchIndexThread(Context context) {
        if (isRunning()) {
            if (mKeywordThread.isPaused()) {
                LOGGER.debug("pauseSearchIndexThread()::resuming a paused thread", null);
                mKeywordThread.resumeIndexing();
            }

        } else {
            // With no live thread, resume starts a new one; that returns at once when offline
            // search is disabled.
            startSearchIndexThread(context);
        }

        msRunningSearchIndexStopped = false;
    }

    public synchronized void startSearchIndex(boolean preProcess, boolean force) {
        // A pending stop is dropped so that this start request wins over it.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
        if (msRunningSearchIndexStopped || force) {
            if (preProcess) {
                // The preProcess path waits 20 * 1000 = 20000 ms; an already queued start is kept,
                // so repeated calls do not push the start further back.
                if (!mHandler.hasMessages(MSG_START_SEARCH_INDEX)) {
                    mHandler.sendEmptyMessageDelayed(MSG_START_SEARCH_INDEX, 20 * 1000);
                }
            } else {
                // The immediate path replaces any delayed start with one that runs on the next
                // pass of the main looper.
                mHandler.removeMessages(MSG_START_SEARCH_INDEX);
                mHandler.sendEmptyMessage(MSG_START_SEARCH_INDEX);
            }

            // Once cleared, later calls without force do nothing until pause, clear, stop or a
            // sync-blocked start sets the flag again.
            msRunningSearchIndexStopped = false;
        }
    }

    public synchronized void startSearchIndexThread(Context context) {
        if (!OfflineSearchUtil.isOfflineSearchEnabled()) {
            return;
        }

        // Any previous thread is interrupted first, so no two indexers run from this manager at
        // once.
        stopSearchIndexThread();
        mKeywordThread = new KeywordIndexThread(context);
        mKeywordThread.start();
    }

    // ask the handler to stop a running indexer
    public synchronized void stopSearchIndex() {
        if (isRunning()) {
            msRunningSearchIndexStopped = true;
            LOGGER.debug("stopSearchIndex(): stopping a running search", null);
            // The actual interrupt is posted to the main-thread handler rather than done here;
            // queued starts are removed so they cannot follow the stop.
            mHandler.removeMessages(MSG_START_SEARCH_INDEX);
            mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
            mHandler.sendEmptyMessage(MSG_STOP_SEARCH_INDEX);
        }
    }

    public synchronized void stopSearchIndexThread() {
        if (isRunning()) {
            LOGGER.debug("stopSearchIndexThread()::stopping a running thread", null);
            // interrupt only requests the thread to end; nulling the field at once makes isRunning
            // false even while the old thread is still winding down.
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
    }

}
