/*
 * Casts each item to SyncEvent, throwing ClassCastException for anything else.
 */
package com.evernote.client

internal object SessionEventMapper : io.reactivex.functions.Function<Any, Any> {
    override fun apply(t: Any): Any {
        return t as SyncEvent
    }
}
