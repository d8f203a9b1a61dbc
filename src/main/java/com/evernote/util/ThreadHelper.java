/*
 * Runs Runnables on a fresh background thread, after a delay, or on the main thread through a
 * Handler bound to the main Looper. runOnBackgroundThread and runOnMainThread run the task inline
 * when the caller is already on the wanted kind of thread and return whether it was handed off. A
 * null Runnable is logged and ignored everywhere.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.helper.NetworkUtils;

import logging.Logger2;

/**
 * Utility methods for running tasks.
 */
public class ThreadHelper {
    protected static final Logger2 LOG = Logger2.getLogger(ThreadHelper.class);

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A negative delay is clamped to 0 and each call starts its own new thread, which runs
     * DelayedRunnable with the delay and thread choice.
     */
    public static void runAfterDelay(final long delayMs, final boolean executeOnMainThread, @Nullable final Runnable runnable) {
        long delayMsCopy = delayMs;

        if (delayMsCopy < 0) {
            LOG.warn("runAfterDelay - delayMs is negative; setting to 0", null);
            delayMsCopy = 0;
        }

        if (runnable == null) {
            LOG.warn("runAfterDelay - runnable is null; aborting", null);
            return;
        }

        LOG.debug("runAfterDelayImpl - delayMs = " + delayMsCopy + "; runOnMainThread = " + executeOnMainThread, null);
        Thread t = new Thread(new DelayedRunnable(delayMsCopy, executeOnMainThread, runnable));
        t.start();
    }

    /**
     * Only errors raised while starting the thread are caught here; the task itself runs on the
     * new thread, so its exceptions do not reach this catch.
     */
    public static void runAfterDelayOnBackgroundThread(final long delayMs, @NonNull final Runnable runnable) {
        try {
            runAfterDelay(delayMs, false, runnable);
        } catch (Exception exception) {
            LOG.error("runAfterDelayOnBackgroundThread - exception thrown: ", exception);
        }
    }

    /**
     * Returns true if task will be executed asynchronously, and false otherwise
     */
    public static boolean runOnBackgroundThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            LOG.warn("runOnBackgroundThread - runnable is null; aborting and returning false", null);
            return false;
        }

        // Off the main thread the task runs synchronously on the caller's thread, so the caller
        // blocks until it finishes.
        if (!NetworkUtils.isOnMainThread()) {
            runnable.run();
            return false;
        }

        Thread t = new Thread(runnable);
        t.start();

        return true;
    }

    /**
     * Returns true if task will be executed asynchronously, and false otherwise
     */
    public static boolean runOnMainThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            LOG.warn("runOnMainThread - runnable is null; aborting and returning false", null);
            return false;
        }

        if (NetworkUtils.isOnMainThread()) {
            runnable.run();
            return false;
        }

        // Posting queues the task on the main Looper, so it runs after messages already waiting
        // there.
        mainHandler.post(runnable);
        return true;
    }
}
