package com.evernote.client

import com.evernote.Evernote
import com.evernote.util.Global

class SyncEventSender : SyncEventBus {
    private val eventSubject = com.jakewharton.rxrelay2.PublishRelay.create<SyncEvent>().toSerialized()

    override fun sendSyncEvent(event: SyncEvent, asOrdered: Boolean) {
        // Guards are checked first so the log message is built only when that level is enabled.
        if (rm.b_2.a(3, null)) {
            rm.b_2.d(3, null, null, "sendSyncEvent $event")
        }
        // Only the sync thread or sticky events may write the account's sync status, so other
        // threads cannot overwrite progress.
        if ((SyncService.isSyncThread() || event.isSticky) && event is SyncEvent.ProgressSource) {
            val progress = event.progress
            if (rm.b_2.a(4, null)) {
                rm.b_2.d(4, null, null, "sendSyncEvent, change sync status $progress")
            }
            val accountInfo = event.account.info()
            accountInfo.setSyncStatus(progress)
        } else if (event is SyncEvent.ProgressSource) {
            if (rm.b_2.a(4, null)) {
                rm.b_2.d(
                    4, null, null,
                    "sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}"
                )
            }
        }

        // Counts are refreshed before subscribers see the account change.
        if (event is SyncEvent.AccountSyncCompletedEvent) {
            Evernote.refreshCounts(event.account, true)
        }

        // In-process subscribers are notified before any broadcast goes out, and this happens even
        // when buildIntent returns null.
        eventSubject.accept(event)

        // A null intent skips the broadcast. Otherwise the intent carries the account before it is
        // sent.
        event.buildIntent()?.also {
            val account = event.account
            Global.accountManager().putAccountExtra(it, account)
        }?.let {
            val context = Evernote.getAppContext()
            // The ordered flag picks between the f and e broadcast helpers on mi.b_2.
            if (asOrdered) {
                mi.b_2.f(context, it)
            } else {
                mi.b_2.e(context, it)
            }
        }
    }

    override fun postSyncEvent(syncEvent: SyncEvent) {
        sendSyncEvent(syncEvent, false)
    }

    override fun observeSyncRunning(): io.reactivex.Single<Boolean> {
        // Builds a distinct-until-changed style boolean stream from the events, polled through
        // SyncEventMapper.
        return this.observeSyncEvents()
            .B(SyncEventDispatcher(this))
            .S(SyncEventSelector())
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .E(SyncEventTransformer())
            .q0(SyncEventMapper<Any, Any?>(this))
            .H()
    }

    override fun isSyncRunning(): Boolean {
        return SyncService.isSyncRunning()
    }

    override fun observeSyncEvents(): io.reactivex.Observable<SyncEvent> {
        return eventSubject
    }

    override fun canStartSync(syncOptions: SyncService.SyncOptions, processName: String): Boolean {
        // Every sync request is allowed here, whatever the options or process.
        return true
    }
}
