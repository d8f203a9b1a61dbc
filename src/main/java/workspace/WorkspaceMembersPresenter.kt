package workspace

import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventBus
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.BaseStatefulPresenter
import com.evernote.ui.workspace.members.WorkspaceMembersState
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import lifecycle.LifecycleTransformers

/**
 * Loads the members of one space: when the view asks for a refresh and after each finished sync. A
 * load first gives a loading state (with the members known so far), then the members or the error.
 */
class WorkspaceMembersPresenter(
    private val workspaceDao: WorkspaceRepository,
    private val syncEventSender: SyncEventBus,
    private val workspaceGuid: String
) : BaseStatefulPresenter<WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersView>() {

    private val stateRelay = BehaviorRelay.createDefault(WorkspaceMembersState(true))
    private val uiRelay = PublishRelay.create<WorkspaceMembersUiState>()

    fun stateObservable(): Observable<WorkspaceMembersState> = stateRelay.distinctUntilChanged()

    override val viewEventSink get() = uiRelay

    override fun onCreate() {
        super.onCreate()
        val syncDone = syncEventSender.observeSyncEvents()
            .ofType(SyncEvent.SyncDoneEvent::class.java)
            .map { WorkspaceMembersUiState(true) }
        Observable.merge(uiRelay, syncDone)
            .filter { it.refresh }
            .switchMap {
                val known = stateRelay.value?.viewers.orEmpty()
                workspaceDao.getMembers(workspaceGuid)
                    .map { WorkspaceMembersState(false, it) }
                    .onErrorReturn { WorkspaceMembersState(false, known, it) }
                    .toObservable()
                    .startWith(WorkspaceMembersState(true, known))
            }
            .compose(LifecycleTransformers.bindTo<WorkspaceMembersState>(this))
            .subscribe(stateRelay)
    }
}
