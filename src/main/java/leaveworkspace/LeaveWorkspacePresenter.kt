/*
 * Drives the leave dialog as one Rx chain built in onCreate and fed into a BehaviorRelay that the
 * view reads through observeState, while view actions arrive on a PublishRelay. The chain joins a
 * wait for sync, the remote and local leave, and Cancel, and stops at the first state that carries
 * an outcome or when the presenter is destroyed.
 */
package leaveworkspace

import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventBus
import com.evernote.ui.BaseStatefulPresenter
import com.evernote.ui.PresenterView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import lifecycle.LifecycleTransformers
import policy.RequestPolicy

/**
 * Leaves one space for the account: offline it ends at once with NO_NETWORK; otherwise it waits
 * for a running sync to finish (Cancel still possible), then asks the service to leave and drops
 * the space locally. Cancel before the request ends with CANCELED.
 */
class LeaveWorkspacePresenter(
    private val workspaceGuid: String,
    private val account: Account,
    private val syncEventSender: SyncEventBus,
    private val requestPolicy: RequestPolicy
) : BaseStatefulPresenter<LeaveWorkspaceState, LeaveWorkspaceAction, PresenterView<LeaveWorkspaceAction>>() {

    /**
     * Starts with Cancel enabled and no outcome; as a BehaviorRelay it hands its latest state to
     * each new subscriber.
     */
    private val stateRelay = BehaviorRelay.createDefault(LeaveWorkspaceState(true, null))
    private val actionRelay = PublishRelay.create<LeaveWorkspaceAction>()

    /**
     * States are data classes, so an equal state pushed twice reaches the view once.
     */
    fun observeState(): Observable<LeaveWorkspaceState> = stateRelay.distinctUntilChanged()

    override val viewEventSink get() = actionRelay

    override fun onCreate() {
        super.onCreate()
        // Offline, no chain is built, so Cancel actions are never read.
        if (!requestPolicy.canSendRequest()) {
            stateRelay.accept(LeaveWorkspaceState(false, LeaveWorkspaceState.Outcome.NO_NETWORK))
            return
        }
        // The sync check runs on subscription, not here; a running sync is waited out until its
        // first SyncDoneEvent.
        val syncFinished = Single.fromCallable { syncEventSender.isSyncRunning() }
            .flatMapCompletable { running ->
                if (running) {
                    syncEventSender.observeSyncEvents().ofType(SyncEvent.SyncDoneEvent::class.java).firstElement().ignoreElement()
                } else {
                    Completable.complete()
                }
            }
        val leave = Completable.fromAction {
            // The local copy is dropped only after the remote call returns; if that call throws,
            // the local step is skipped and the chain reports ERROR.
            EvernoteService.getSession(account).leaveWorkspace(workspaceGuid)
            account.workspaceDao().leaveWorkspace(workspaceGuid)
        }.subscribeOn(Schedulers.io())

        val canceled = actionRelay.ofType(LeaveWorkspaceAction.Cancel::class.java)
            .map { LeaveWorkspaceState(false, LeaveWorkspaceState.Outcome.CANCELED) }
        // Emits the disabled state (false, null) once sync is done, then SUCCESS or ERROR; that
        // disabled state is what cuts Cancel off.
        val left = syncFinished
            .andThen(Observable.just(LeaveWorkspaceState(false, null)))
            .concatWith(leave.toSingleDefault(LeaveWorkspaceState(false, LeaveWorkspaceState.Outcome.SUCCESS))
                .onErrorReturn { LeaveWorkspaceState(false, LeaveWorkspaceState.Outcome.ERROR) }
                .toObservable())
        // Cancel counts only while the request has not gone out (Cancel still enabled).
        left.publish { shared -> Observable.merge(shared, canceled.takeUntil(shared.filter { !it.enabled })) }
            .takeUntil { it.outcome != null }
            .compose(LifecycleTransformers.bindTo<LeaveWorkspaceState>(this))
            .subscribe(stateRelay)
    }
}
