package com.evernote.client

internal class SyncCompletedMapper<T>(private val event: SyncEvent) : wi.j_2<T, Boolean> {

    /**
     * The input is ignored. Every emission maps to the same result from the captured event.
     */
    override fun apply(aLong: T): Boolean {
        return event is SyncEvent.SyncDoneEvent && event.isSuccess()
    }
}
