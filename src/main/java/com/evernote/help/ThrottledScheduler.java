/*
 * Queues items and hands them one at a time to process() on a single background worker, spacing
 * main-thread runs by intervalMs. enqueue and enqueueAll fill the shared queue and call
 * schedule(), which posts this Runnable on the main looper either at once or after the rest of the
 * interval. run() records the run time and submits drainTask unless a drain is already in flight,
 * as tracked by the running flag. drainTask takes one item, processes it, clears the flag and
 * reschedules while items remain. In latestOnly mode each new enqueue replaces anything still
 * waiting.
 */
package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

/**
 * Processes items with limited frequency. Multiple calls are coalesced.
 */
public class ThrottledScheduler<T> implements Runnable {
    protected static final Logger2 LOGGER = Logger2.forClass(ThrottledScheduler.class);

    protected boolean latestOnly;
    protected Handler handler;
    /**
     * Zero until the first run, so the first schedule() posts immediately.
     */
    protected long lastRunTime;
    protected long intervalMs;
    protected boolean enabled = true;
    /**
     * Guarded by its own monitor because the main thread fills it while the worker thread drains
     * it.
     */
    protected final Queue<T> queue = new LinkedList<T>();
    private final Runnable drainTask;
    /**
     * True from the moment run() claims a drain until drainTask's finally block, so at most one
     * drain is submitted at a time.
     */
    protected AtomicBoolean running = new AtomicBoolean(false);
    private ThreadPoolExecutor executor;

    public ThrottledScheduler(long intervalMs, boolean latestOnly) {
        this.handler = new Handler(Looper.getMainLooper());
        this.intervalMs = intervalMs;
        this.lastRunTime = 0;
        // One queued task and at most one thread; further submissions go to
        // SchedulerRejectionHandler.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(1);
        ThreadFactory factory = new SchedulerThreadFactory();
        drainTask = new Runnable() {
            @Override
            public void run() {
                try {
                    T item;
                    synchronized (queue) {
                        // A cancel() between scheduling and draining can leave the queue empty.
                        if (queue.isEmpty()) {
                            return;
                        }
                        item = queue.poll();
                    }
                    process(item);
                } finally {
                    // The flag is cleared before the emptiness check so the rescheduled run() can
                    // claim it; items added during process() or left by enqueueAll trigger another
                    // throttled pass.
                    running.set(false);
                    if (!queue.isEmpty()) {
                        schedule();
                    }
                }
            }
        };
        // Core size 0 lets the lone thread die after idling for twice the interval, for example
        // 1000 ms when intervalMs is 500.
        executor = new ThreadPoolExecutor(0, 1, intervalMs * 2, TimeUnit.MILLISECONDS, workQueue, factory,
                new SchedulerRejectionHandler(this));
        this.latestOnly = latestOnly;
    }

    public void cancel() {
        handler.removeCallbacks(this);
        synchronized (queue) {
            queue.clear();
        }
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Returns null on an empty queue, so a null item cannot be told apart from emptiness.
     */
    protected T pollItem() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.poll();
            } else {
                return null;
            }
        }
    }

    public void enqueue(T t) {
        synchronized (queue) {
            if (latestOnly) {
                queue.clear();
            }
            queue.add(t);
        }
        schedule();
    }

    protected void schedule() {
        // Dropping any pending post makes repeated enqueues coalesce into a single run.
        handler.removeCallbacks(this);

        if (!enabled) {
            LOGGER.warn("Ignore schedule in disabled state", null);
            return;
        }

        if (lastRunTime + intervalMs <= System.currentTimeMillis()) {
            handler.post(this);
        } else {
            // Example: with intervalMs 500 and the last run 200 ms ago, the delay is 300 ms; the
            // clamp to 1 covers the clock passing the deadline between the two reads.
            long delay = intervalMs - (System.currentTimeMillis() - lastRunTime);
            if (delay <= 0) {
                delay = 1;
            }
            handler.postDelayed(this, delay);
        }
    }

    public void enqueueAll(T[] items) {
        synchronized (queue) {
            // An empty array under latestOnly leaves the queue untouched.
            if (latestOnly && items.length > 0) {
                queue.clear();
                // Keeps only the last item of a non-empty array when latestOnly is set.
                queue.add(items[items.length - 1]);
            } else {
                Collections.addAll(queue, items);
            }
        }
        schedule();
    }

    /**
     * Runs on the scheduler thread, one item at a time; the base version does nothing.
     */
    public void process(T item) {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling also drops pending posts and queued items; enabling again does not reschedule
        // anything.
        if (!enabled) {
            cancel();
        }
    }

    @Override
    public void run() {
        if (!enabled) {
            LOGGER.warn("Ignore run in disabled state", null);
            return;
        }

        lastRunTime = System.currentTimeMillis();

        if (running.compareAndSet(false, true)) {
            try {
                if (!executor.isShutdown()) {
                    executor.execute(drainTask);
                } else {
                    running.set(false);
                }
            } catch (Throwable e) {
                running.set(false);
                LOGGER.error("Execution failed", e);
            }
        } else {
            // A drain is still in progress, and lastRunTime was just updated, so this retries
            // after a full interval instead of submitting a second drain.
            schedule();
        }
    }

    private static class SchedulerThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EvernoteScheduler #" + threadNumber.getAndIncrement());
        }
    }
}
