/*
 * Maps every item to one fixed answer: whether the constructor's event is a successful
 * SyncDoneEvent.
 */
package com.evernote.client

internal class SyncCompletedMapper<T : Any>(private val event: SyncEvent) : io.reactivex.functions.Function<T, Boolean> {

    override fun apply(aLong: T): Boolean {
        return event is SyncEvent.SyncDoneEvent && event.success
    }
}
