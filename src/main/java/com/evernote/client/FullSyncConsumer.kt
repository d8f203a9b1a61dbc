/*
 * Ignores each item's value and asks the bus to start a manual sync. If the bus refuses, it throws
 * IllegalStateException.
 */
package com.evernote.client

internal class FullSyncConsumer<T>(private val client: SyncEventBus) : io.reactivex.functions.Consumer<T> {

    override fun accept(t: T) {
        if (!client.canStartSync(
                SyncService.SyncOptions(SyncService.SyncMode.MANUAL),
                "FullSyncObservable"
            )
        ) {
            throw IllegalStateException("For some reason the sync couldn't be started")
        }
    }
}
