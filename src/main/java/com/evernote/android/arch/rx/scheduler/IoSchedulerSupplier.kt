/*
 * Hands out RxJava's IO scheduler via a single shared Dagger Factory instance.
 */
package com.evernote.android.arch.rx.scheduler

import dagger.internal.Factory
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * A [Factory] for [Schedulers.io].
 */
class IoSchedulerSupplier private constructor() : Factory<Scheduler> {

    override fun get(): Scheduler {
        // Fetched anew on every call, not stored here.
        return Schedulers.io()
    }

    companion object {
        @JvmStatic
        val instance = IoSchedulerSupplier()
    }
}
