package com.evernote.client

import java.util.concurrent.TimeUnit

internal class SyncEventMapper(val sender: SyncEventBus) : io.reactivex.functions.Function<SyncEvent, io.reactivex.Observable<Boolean>> {
    override fun apply(syncEvent: SyncEvent): io.reactivex.Observable<Boolean> {
        // Checks at once and then every 20 ms until no sync runs, then maps the event to its result.
        return io.reactivex.Observable.interval(20L, TimeUnit.MILLISECONDS)
            .startWith(0L)
            .filter(NotSyncingFilter(this))
            .map(SyncCompletedMapper(syncEvent))
            .take(1)
    }
}
