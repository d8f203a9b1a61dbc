package com.evernote.android.arch.rx.scheduler

import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.EmptyDisposable
import java.util.concurrent.TimeUnit

/**
 * A Scheduler that uses the given looper to schedule work. If this happens from
 * the right thread then it will schedule work immediately, otherwise it uses the
 * given scheduler as a fallback.
 */
class FallbackLooperScheduler private constructor(
        private val fallback: Scheduler,
        private val looper: Looper) : Scheduler() {

    /**
     * NONE mode is not thread-safe, so first access should happen on one thread.
     */
    companion object {
        /**
         * A singleton lazy of a Scheduler. This scheduler will schedule work immediately
         * if it's called from the main thread, otherwise it schedules tasks on the main
         * looper. The danger in using this scheduler is that there is no "sequencing"
         * between work scheduled from the main thread and work scheduled from other threads.
         */
        val lazyMainScheduler: Lazy<Scheduler> =
                lazy(LazyThreadSafetyMode.NONE) {
                    Looper.getMainLooper().let {
                        FallbackLooperScheduler(AndroidSchedulers.from(it), it)
                    }
                }
    }

    /**
     * Workers always go through the fallback; only direct scheduling can run inline.
     */
    override fun createWorker(): Worker {
        return fallback.createWorker()
    }

    override fun scheduleDirect(run: Runnable): Disposable {
        // if on the proper thread then run immediately
        if (looper == Looper.myLooper()) {
            // Runs synchronously on the caller's stack, so it completes before scheduleDirect
            // returns.
            run.run()
            // no mechanism to cancel so return a disposable that never cancels
            return EmptyDisposable.INSTANCE
        }
        return fallback.scheduleDirect(run)
    }

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        // Only zero-delay work may run inline; any delay goes through the fallback to honour the
        // timing.
        return if (delay == 0L && looper == Looper.myLooper()) {
            scheduleDirect(run)
        } else fallback.scheduleDirect(run, delay, unit)
    }
}
