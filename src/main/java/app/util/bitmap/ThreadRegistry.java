package app.util.bitmap;

import logging.Logger2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadRegistry {
    /**
     * Thread that registers itself for the length of its task, so stopAll can cancel it.
     */
    public static abstract class ManagedThread extends Thread {
        public abstract void cancel();

        public ManagedThread(Runnable runnable) {
            super(runnable);
        }

        public ManagedThread(String threadName) {
            super(threadName);
        }

        public void runTask() {
            super.run();
        }

        /**
         * Registers the currently-executing thread with ThreadRegistry, calls runTask()
         * and unregisters the thread afterwards
         */
        @Override
        public final void run() {
            /**
             * register this thread prior to executing the task
             */
            ThreadRegistry.getInstance().register(this);

            /**
             * run the task; by default this runs the Runnable unless a sub-class overrides runTask()
             */
            try {
                runTask();
            } finally {
                /**
                 * unregister the thread once the task is done, even if it threw
                 */
                ThreadRegistry.getInstance().unregister(this);
            }
        }
    }

    public static ThreadRegistry instance;
    /**
     * Synchronized so concurrent first calls build only one registry.
     */
    public static synchronized ThreadRegistry getInstance() {
        if (instance == null) {
            instance = new ThreadRegistry();
        }

        return instance;
    }

    private Set<ManagedThread> threads = new HashSet<ManagedThread>();

    private Lock lock = new ReentrantLock();

    private ThreadRegistry() {}

    public void register(ManagedThread t) {
        lock.lock();

        try {
            threads.add(t);
        } finally {
            lock.unlock();
        }
    }

    public void unregister(ManagedThread t) {
        lock.lock();

        try {
            threads.remove(t);
        } finally {
            lock.unlock();
        }
    }

    /**
     * cancel runs while the lock is held, so a cancel that registers or unregisters through
     * another thread may block on this lock. The set is cleared whether or not those threads have
     * ended.
     */
    public void stopAll() {
        lock.lock();

        try {
            Logger2.log("============= stopAndRemoveAllThreads() ===========" +  " size=" + threads.size());

            for (ManagedThread t : threads) {
                t.cancel();
            }

            threads.clear();
        } finally {
            lock.unlock();
        }
    }
}
