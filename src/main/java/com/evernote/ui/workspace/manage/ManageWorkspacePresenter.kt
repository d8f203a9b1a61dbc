/*
 * Drives a screen that edits a workspace's title, description and directory visibility, and that
 * can open the leave-workspace flow. attachView forwards view events into uiRelay, and onCreate
 * builds reactive streams from those events and from sync events. The streams are the current
 * guid, the workspace loaded for it, text fields seeded from that workspace, a save-enabled flag,
 * a save that runs once and a leave command that can repeat. onCreate combines them into
 * ManageWorkspaceState values and pushes these into stateRelay, which state exposes. onDestroy
 * disposes both subscriptions, so attachView must have run before it because viewDisposable is
 * lateinit.
 */
package com.evernote.ui.workspace.manage

import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventBus
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.BaseStatefulPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import app.sync.model.WorkspaceModel
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import io.reactivex.functions.Predicate
import app.log2.LogRouter
import app.model.WorkspaceJoinPolicy
import query.OptionalValue as Option
import app.rx.replayLatest
import validation.InputValidator

class ManageWorkspacePresenter(
    private val workspaceGuid: String,
    private val workspaceDao: WorkspaceRepository,
    private val syncEventSender: SyncEventBus,
    private val eventTracker: Tracker
) : BaseStatefulPresenter<ManageWorkspaceState, ManageWorkspaceEvent, ManageWorkspaceView>() {

    /**
     * Holds only the view-event subscription and is created anew on each attachView.
     */
    private lateinit var viewDisposable: CompositeDisposable

    /**
     * Holds the single state pipeline built in onCreate.
     */
    private val stateDisposable = CompositeDisposable()

    /**
     * Backed by a BehaviorRelay, so a new subscriber first gets the latest state and then later
     * ones.
     */
    val state: Observable<ManageWorkspaceState> get() = stateRelay
    private val stateRelay: BehaviorRelay<ManageWorkspaceState> = BehaviorRelay.create()

    /**
     * Collects view events; a PublishRelay keeps no history, so events sent before onCreate
     * subscribes are not seen by the pipeline.
     */
    private val uiRelay: PublishRelay<ManageWorkspaceEvent> = PublishRelay.create()

    override fun attachView(view: ManageWorkspaceView) {
        super.attachView(view)
        viewDisposable = CompositeDisposable()
        // The relay acts as the consumer, so view events flow into it without terminating it.
        viewDisposable += view.getEvents().subscribe(uiRelay)
    }

    override fun onCreate() {
        super.onCreate()
        // The guid starts as the constructor value and switches to the new guid when an upload
        // event reports one for this workspace; replayLatest lets every later stream read the
        // current guid.
        val guidObservable = syncEventSender.observeSyncEvents()
            .ofType(SyncEvent.WorkspaceUploadedEvent::class.java)
            .filter { it.oldGuid == workspaceGuid }
            .map(ClientEventGuidMapper)
            .startWith(workspaceGuid)
            .distinctUntilChanged()
            .replayLatest()


        // Each distinct guid triggers a fresh load, so a guid change after upload reloads the
        // workspace data.
        val latestWorkspace = guidObservable
            .flatMapSingle { workspaceDao.getWorkspaceData(it) }
            .replayLatest()

        // The seed is the stored name from the first load only, and later edits are trimmed.
        // Trimming before distinctUntilChanged means typing "Team" and then "Team " emits once.
        val nameChanged = uiRelay.ofType(ManageWorkspaceEvent.TitleChanged::class.java)
            .map(TrimmedTitleMapper)
            .startWith(
                latestWorkspace
                    .take(1)
                    .map(NameTextMapper)
            )
            .distinctUntilChanged()
            .replayLatest()

        // Same shape as the title stream: the stored description seeds it, and a null description
        // becomes an empty string.
        val descriptionChanged = uiRelay.ofType(ManageWorkspaceEvent.DescriptionChanged::class.java)
            .map(TrimmedDescriptionMapper)
            .startWith(
                latestWorkspace
                    .take(1)
                    .map(DescriptionTextMapper)
            )
            .distinctUntilChanged()
            .replayLatest()

        // The toggle maps true to DISCOVERABLE and false to INVITE_ONLY, and the stored type seeds
        // the stream.
        val spaceDirectoryStatusChanged =
            uiRelay.ofType(ManageWorkspaceEvent.AddToSpaceDirectory::class.java)
                .map(DirectoryFlagToTypeMapper)
                .startWith(
                    latestWorkspace
                        .take(1)
                        .map(WorkspaceTypeMapper)
                )
                .distinctUntilChanged()
                .replayLatest()

        // combineLatest emits nothing until name, description and workspace have all produced a
        // value, so startWith(false) keeps save disabled until then.
        val saveEnabled = Observable.combineLatest(
            nameChanged,
            descriptionChanged,
            latestWorkspace,
            SaveEnabledCombiner
        )
            .startWith(false)
            .distinctUntilChanged()

        // take(1L) handles only the first save click. withLatestFrom pairs it with the current
        // guid, name, description and type and builds a Single that loads the workspace model and
        // applies UpdateWorkspaceMapper. flatMapSingle then subscribes to that Single, and
        // startWith(empty) lets the state combine before any save.
        val saveWorkspaceContinuation = uiRelay.ofType(ManageWorkspaceEvent.SaveClicked::class.java)
            .take(1L)
            .withLatestFrom(
                guidObservable,
                nameChanged,
                descriptionChanged,
                spaceDirectoryStatusChanged,
                Function5 { _: ManageWorkspaceEvent.SaveClicked, guid: String, title: String, description: String, type: WorkspaceJoinPolicy ->
                    workspaceDao.getWorkspace(guid)
                        .toSingle()
                        .flatMap(
                            UpdateWorkspaceMapper(
                                this@ManageWorkspacePresenter,
                                title,
                                description,
                                type
                            )
                        )
                }
            )
            .flatMapSingle(PassThroughMapper)
            .startWith(Option.empty())

        // Each leave click becomes a ShowLeaveWorkspaceScreen for the current guid.
        // OptionalResultMapper follows it with an empty value, so the command appears in one state
        // and then clears instead of repeating.
        val leaveWorkspaceContinuation = uiRelay.ofType(ManageWorkspaceEvent.LeaveClicked::class.java)
            .withLatestFrom(guidObservable, LeaveCommandMapper)
            .flatMap(OptionalResultMapper, false, Integer.MAX_VALUE)
            .startWith(Option.empty())

        // latestWorkspace starts with EMPTY so that a state can form before the load finishes. Any
        // upstream error becomes one error state through onErrorReturn, which then completes the
        // stream. Subscribing the relay forwards only values, so stateRelay keeps its last state.
        stateDisposable += Observable.combineLatest(
            saveEnabled,
            latestWorkspace.startWith(WorkspaceDataObject.EMPTY),
            leaveWorkspaceContinuation,
            saveWorkspaceContinuation,
            ManageWorkspaceStateCombiner
        )
            .filter(ValidStateFilter)
            .onErrorReturn(ErrorStateMapper)
            .subscribe(stateRelay)
    }

    /**
     * Both the view subscription and the state subscription made in onCreate are released here.
     */
    override fun onDestroy() {
        viewDisposable.dispose()
        stateDisposable.dispose()
        super.onDestroy()
    }

    /**
     * An upload event for this workspace carries the replacement guid.
     */
    private object ClientEventGuidMapper : Function<SyncEvent.WorkspaceUploadedEvent, String> {
        override fun apply(t: SyncEvent.WorkspaceUploadedEvent) = t.newGuid
    }

    private object TrimmedTitleMapper : Function<ManageWorkspaceEvent.TitleChanged, String> {
        override fun apply(t: ManageWorkspaceEvent.TitleChanged) = t.title.trim()
    }

    private object TrimmedDescriptionMapper :
        Function<ManageWorkspaceEvent.DescriptionChanged, String> {
        override fun apply(t: ManageWorkspaceEvent.DescriptionChanged) = t.description.trim()
    }

    private object DirectoryFlagToTypeMapper :
        Function<ManageWorkspaceEvent
        .AddToSpaceDirectory, WorkspaceJoinPolicy> {
        override fun apply(t: ManageWorkspaceEvent.AddToSpaceDirectory) =
            when (t.addToSpaceDirectory) {
                true -> WorkspaceJoinPolicy.DISCOVERABLE
                false -> WorkspaceJoinPolicy.INVITE_ONLY
            }
    }

    private object WorkspaceTypeMapper :
        Function<WorkspaceDataObject, WorkspaceJoinPolicy> {
        /**
         * A missing type is treated as INVITE_ONLY.
         */
        override fun apply(t: WorkspaceDataObject) = t.workspace.workspaceType ?: WorkspaceJoinPolicy.INVITE_ONLY
    }

    private object NameTextMapper :
        Function<WorkspaceDataObject, String> {
        override fun apply(t: WorkspaceDataObject) =
            t.workspace.name ?: ""
    }

    private object DescriptionTextMapper :
        Function<WorkspaceDataObject, String> {
        override fun apply(t: WorkspaceDataObject) =
            t.workspace.descriptionText ?: ""
    }

    /**
     * Identity mapping, so that flatMapSingle subscribes to the Single built in withLatestFrom.
     */
    private object PassThroughMapper :
        Function<Single<Option<WorkspaceModel>>, Single<Option<WorkspaceModel>>> {
        override fun apply(t: Single<Option<WorkspaceModel>>) = t
    }

    /**
     * Save is enabled when both texts pass validation and at least one of name, description or
     * type is not locked. If all three restrictions are set, the result is false whatever the
     * input.
     */
    private object SaveEnabledCombiner : Function3<String, String, WorkspaceDataObject, Boolean> {
        override fun apply(title: String, description: String, workspace: WorkspaceDataObject) =
            InputValidator.isValidTitle(title) && InputValidator.isValidDescription(description)
                    && (!workspace.restrictions.isNoUpdateName
                    || !workspace.restrictions.isNoUpdateDescription
                    || !workspace.restrictions.isNoUpdateType)
    }

    private object LeaveCommandMapper :
        BiFunction<ManageWorkspaceEvent.LeaveClicked, String, Option<ManageWorkspaceState
        .WorkspaceCommand>> {
        // The guid is the one current at click time, which may be the post-upload guid.
        override fun apply(t1: ManageWorkspaceEvent.LeaveClicked, guid: String) = Option.of<ManageWorkspaceState.WorkspaceCommand>(
            ManageWorkspaceState.WorkspaceCommand.ShowLeaveWorkspaceScreen(guid)
        )
    }

    private object OptionalResultMapper :
        Function<Option<ManageWorkspaceState.WorkspaceCommand>, ObservableSource<Option<ManageWorkspaceState.WorkspaceCommand>>> {
        /**
         * Emits the command and then an empty value, making the command a one-shot signal in the
         * combined state.
         */
        override fun apply(t: Option<ManageWorkspaceState.WorkspaceCommand>): ObservableSource<Option<ManageWorkspaceState.WorkspaceCommand>> =
            Observable.just(t, Option.empty())
    }

    private object ManageWorkspaceStateCombiner :
        Function4<Boolean, WorkspaceDataObject, Option<ManageWorkspaceState.WorkspaceCommand>, Option<WorkspaceModel>
        , ManageWorkspaceState> {
        /**
         * Empty optionals become null fields, and error is always null on this path.
         */
        override fun apply(
            saveEnabled: Boolean,
            workspace: WorkspaceDataObject,
            command: Option<ManageWorkspaceState.WorkspaceCommand>,
            optionalResult: Option<WorkspaceModel>
        ) =
            ManageWorkspaceState(
                savedEnabled = saveEnabled,
                workspace = workspace,
                command = command.orNull(),
                newWorkspace = optionalResult.orNull(),
                error = null
            )
    }

    private object ValidStateFilter : Predicate<ManageWorkspaceState> {
        /**
         * Passes every state with save disabled, but a state with save enabled only once the
         * workspace is real. This drops, for example, the EMPTY placeholder paired with an enabled
         * flag.
         */
        override fun test(t: ManageWorkspaceState) =
            // filter out all invalid create workspace models that enable save (create is enabled)
            !t.savedEnabled || t.workspace.isReal()
    }

    private object ErrorStateMapper :
        Function<Throwable, ManageWorkspaceState> {
        /**
         * Logs the throwable when the router allows it, then returns a state with save disabled,
         * an EMPTY workspace and the error set.
         */
        override fun apply(t: Throwable): ManageWorkspaceState {
            if (LogRouter.isLoggable(6, null)) {
                LogRouter.log(6, null, t, "Something bad happened, closing create workspace screen")
            }
            return ManageWorkspaceState(
                savedEnabled = false,
                workspace = WorkspaceDataObject.EMPTY,
                command = null,
                newWorkspace = null,
                error = t
            )
        }
    }

    companion object {
        /**
         * Exposes the private repository to UpdateWorkspaceMapper, which imports this extension.
         */
        fun ManageWorkspacePresenter.getWorkspaceDao(): WorkspaceRepository = workspaceDao
    }
}
