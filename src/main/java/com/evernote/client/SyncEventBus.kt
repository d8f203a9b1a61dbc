/*
 * Contract for reading sync state, publishing sync events either plainly or as possibly ordered
 * sends, and observing those events reactively.
 */
package com.evernote.client

interface SyncEventBus {
    fun isSyncRunning(): Boolean
    fun postSyncEvent(syncEvent: SyncEvent)
    fun sendSyncEvent(syncEvent: SyncEvent, isOrdered: Boolean)
    fun observeSyncEvents(): io.reactivex.Observable<SyncEvent>
    fun canStartSync(syncOptions: SyncService.SyncOptions, processName: String): Boolean
    fun observeSyncRunning(): io.reactivex.Single<Boolean>
}
