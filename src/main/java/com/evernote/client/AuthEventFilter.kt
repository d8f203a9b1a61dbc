/*
 * Lets only SyncDoneEvent or SyncErrorEvent through; a non-SyncEvent item throws
 * ClassCastException.
 */
package com.evernote.client

internal object AuthEventFilter : io.reactivex.functions.Predicate<Any> {
    override fun test(o: Any): Boolean {
        val event = o as SyncEvent
        return event is SyncEvent.SyncDoneEvent || event is SyncEvent.SyncErrorEvent
    }
}
