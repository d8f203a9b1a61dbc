/*
 * Publishes sync events both to in-process observers and as Android broadcasts, and keeps the
 * account's stored sync status current. sendSyncEvent is the single path for every event: it
 * records progress, refreshes counts when an account sync completes, pushes the event into a
 * serialized relay, and then broadcasts an intent if the event builds one. postSyncEvent is its
 * unordered form, and observeSyncEvents and observeSyncRunning read back from the same relay.
 */
package com.evernote.client

import android.utils.sendEvernoteBroadcast
import android.utils.sendOrderedEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.util.Global
import logging.Logger2

class SyncEventSender : SyncEventBus {
    private val log = Logger2.of(SyncEventSender::class.java)
    /**
     * Serialized so that accept can be called from several threads; a PublishRelay keeps no
     * history, so subscribers see only events sent after they subscribe.
     */
    private val eventSubject = com.jakewharton.rxrelay2.PublishRelay.create<SyncEvent>().toSerialized()

    override fun sendSyncEvent(event: SyncEvent, asOrdered: Boolean) {
        log.debug("sendSyncEvent $event", null)
        // Only the sync thread, or a sticky event, may write the sync status; progress events
        // arriving from other threads are just logged.
        if ((SyncService.isSyncThread() || event.isSticky) && event is SyncEvent.ProgressSource) {
            val progress = event.progress
            log.info("sendSyncEvent, change sync status $progress", null)
            val accountInfo = event.account!!.info()
            accountInfo.setSyncStatus(progress)
        } else if (event is SyncEvent.ProgressSource) {
            log.info("sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}", null)
        }

        if (event is SyncEvent.AccountSyncCompletedEvent) {
            Evernote.refreshCounts(event.account, true)
        }

        eventSubject.accept(event)

        // Events whose buildIntent returns null are not broadcast; otherwise the account is put
        // into the intent before it is sent.
        event.buildIntent()?.also {
            val account = event.account
            Global.accountManager().putAccountInIntent(it, account)
        }?.let {
            val context = Evernote.getAppContext()
            if (asOrdered) {
                context.sendOrderedEvernoteBroadcast(it)
            } else {
                context.sendEvernoteBroadcast(it)
            }
        }
    }

    override fun postSyncEvent(syncEvent: SyncEvent) {
        sendSyncEvent(syncEvent, false)
    }

    override fun observeSyncRunning(): io.reactivex.Single<Boolean> {
        // The next finished sync, once no sync runs any more (polled through SyncEventMapper):
        // true when it succeeded.
        return this.observeSyncEvents()
            .filter { it is SyncEvent.SyncDoneEvent }
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .switchMap(SyncEventMapper(this))
            .firstOrError()
    }

    override fun isSyncRunning(): Boolean {
        return SyncService.isSyncRunning()
    }

    override fun observeSyncEvents(): io.reactivex.Observable<SyncEvent> {
        return eventSubject
    }

    override fun canStartSync(syncOptions: SyncService.SyncOptions, processName: String): Boolean {
        return true
    }
}
