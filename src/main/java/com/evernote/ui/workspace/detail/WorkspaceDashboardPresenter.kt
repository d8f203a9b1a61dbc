package com.evernote.ui.workspace.detail

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.evernote.client.Account
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventBus
import com.evernote.ui.BaseStatefulPresenter
import com.evernote.ui.helper.NetworkUtils
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import lifecycle.LifecycleTransformers

/**
 * Loads the dashboard page of one space: its address once the presenter is created, and again after
 * each finished sync (the account's dashboard URL comes with a sync). Offline, no address is asked
 * for; a failed lookup gives a state with the error and no url.
 */
class WorkspaceDashboardPresenter(
    private val context: Context,
    private val syncEventSender: SyncEventBus,
    private val loader: WorkspaceDashboardLoader,
    private val account: Account,
    private val resources: Resources,
    private val workspaceGuid: String
) : BaseStatefulPresenter<WorkspaceDashboardState, Any, WorkspaceDashboardView>() {

    private val stateRelay = BehaviorRelay.create<WorkspaceDashboardState>()

    val state: Observable<WorkspaceDashboardState> get() = stateRelay

    override fun onCreate() {
        super.onCreate()
        syncEventSender.observeSyncEvents()
            .ofType(SyncEvent.SyncDoneEvent::class.java)
            .map { Unit }
            .startWith(Unit)
            .switchMapSingle { load() }
            .distinctUntilChanged()
            .compose(LifecycleTransformers.bindTo<WorkspaceDashboardState>(this))
            .subscribe(stateRelay)
    }

    private fun load(): Single<WorkspaceDashboardState> {
        if (NetworkUtils.isOffline(context)) {
            return Single.just(WorkspaceDashboardState(workspaceGuid, false, null, null))
        }
        val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return loader.getDashboardUrl(account, workspaceGuid, nightMode)
            .map { url -> WorkspaceDashboardState(workspaceGuid, true, url, null) }
            .onErrorReturn { error -> WorkspaceDashboardState(workspaceGuid, true, null, error) }
    }
}
