package com.evernote.client

import java.util.concurrent.TimeUnit

internal class SyncEventMapper<T, R>(val sender: SyncEventBus) : wi.j_2<SyncEvent, si.t_2<Boolean>> {
    override fun apply(syncEvent: SyncEvent): si.t_2<Boolean> {
        // Emits 0 right away and then every 20 ms, and each tick is mapped through DelayMapper.
        // The stream ends when SyncEventFollowUp says so.
        return si.t_2.P(20L, TimeUnit.MILLISECONDS)
            .i0(0L)
            .E(DelayMapper<T, R>(this))
            .S(SyncEventFollowUp(syncEvent))
    }
}
