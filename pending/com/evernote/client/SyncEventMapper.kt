package com.evernote.client

import java.util.concurrent.TimeUnit

internal class SyncEventMapper<T, R>(val sender: SyncEventBus) : io.reactivex.functions.Function<SyncEvent, io.reactivex.Observable<Boolean>> {
    override fun apply(syncEvent: SyncEvent): io.reactivex.Observable<Boolean> {
        // Emits 0 right away and then every 20 ms, and each tick is mapped through DelayMapper.
        // The stream ends when SyncEventFollowUp says so.
        return io.reactivex.Observable.interval(20L, TimeUnit.MILLISECONDS)
            .i0(0L)
            .E(DelayMapper<T, R>(this))
            .S(SyncEventFollowUp(syncEvent))
    }
}
