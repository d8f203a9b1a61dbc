package com.evernote.client

/**
 * Contract for sending sync events and for observing them and whether a sync is running.
 */
interface SyncEventBus {
    fun isSyncRunning(): Boolean
    fun postSyncEvent(syncEvent: SyncEvent)
    fun sendSyncEvent(syncEvent: SyncEvent, isOrdered: Boolean)
    fun observeSyncEvents(): si.t_2<SyncEvent>
    fun canStartSync(syncOptions: SyncService.SyncOptions, processName: String): Boolean
    fun observeSyncRunning(): si.a0_2<Boolean>
}
