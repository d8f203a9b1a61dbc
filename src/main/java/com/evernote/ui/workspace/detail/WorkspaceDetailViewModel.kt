/*
 * The view model turns UI actions and sync events into a stream of WorkspaceDetailState for one
 * workspace detail screen. currentGuidStream supplies the guid being shown, and onCreate shares it
 * with every pipeline that needs the current workspace. Most actions become a Command, and
 * commandStream follows each one with Empty. Search changes and dismiss triggers drive
 * searchResult and workspaceStream. These are combined with the command and skittle streams into
 * the state passed to bindState, and an analytics event fires once, when real search results and
 * real workspace data have both arrived.
 */
package com.evernote.ui.workspace.detail

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.Account
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventBus
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceItem
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.database.dao.WorkspaceSort
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.CreateNotebook
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.CreateSpaceNativeLink
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.CreateSpaceWebLink
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.Dismiss
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.Empty
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.CloseWorkspace
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.OpenMemberList
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.OpenItem
import com.evernote.util.Global
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import app.notebooks.NotebookManager
import notes.UrlRouter
import query.OptionalValue as Option
import app.rx.mapNotNull
import app.rx.replayLatest
import app.sync.model.WorkspaceModel
import java.util.concurrent.TimeUnit

/**
 * Lets the pipelines name WorkspaceDetailState.Command without the outer type, including in the
 * map<Command> calls that widen each branch to one common element type before they are merged.
 */
typealias Command = WorkspaceDetailState.Command

/**
 * workspaceGuid is only the starting guid; the guid actually shown can change later. workspacesDao
 * is internal so the companion functions can reach it through the model argument.
 */
class WorkspaceDetailViewModel(
        internal val workspacesDao: WorkspaceRepository,
        private val account: Account,
        private val syncEventSender: SyncEventBus,
        private val workspaceGuid: String,
        private val createNotebookAction: NotebookManager):
        ObservableViewModel<WorkspaceDetailState, WorkspaceDetailAction>() {

    /**
     * Built once from the account and shared by the Refresh and Back pipelines, which create the
     * web and native links.
     */
    private val accountHelper = UrlRouter(account)

    /**
     * forcedRefresh is true when the latest dismiss trigger is Dismiss, which lets an unchanged
     * search pass the distinctUntilChanged in onCreate and reload.
     */
    internal data class ContentChange(val search: WorkspaceDetailAction.Search, val forcedRefresh: Boolean)

    private fun currentGuidStream(): Observable<String> {
        // startWith puts the repository's lookup of the constructor guid ahead of any guid carried
        // by a WorkspaceChanged action.
        val guidPublisher = uiEvents()
                .ofType(WorkspaceDetailAction.WorkspaceChanged::class.java)
                .mapNotNull { it.workspaceGuid }
                .startWith(workspacesDao.getWorkspaceGuid(workspaceGuid).toObservable())
        // This value is used twice, as one input of the merge and as the withLatestFrom source, so
        // an upload event is checked against the guid currently shown.
        val workspaceChanged = guidPublisher.replayLatest()
        // Follows the workspace when a sync replaces its guid
        val guidSwapObservable = syncEventSender.observeSyncEvents()
                .ofType(SyncEvent.WorkspaceUploadedEvent::class.java)
                .withLatestFrom(workspaceChanged, BiFunction { event: SyncEvent.WorkspaceUploadedEvent, currentGuid: String ->
                    if (currentGuid == event.oldGuid) Option.of(event) else Option.empty<SyncEvent.WorkspaceUploadedEvent>()
                })
                .filter { it.isPresent }
                .map { it.get().newGuid }
        // For example, if "a" is shown and an upload reports oldGuid "a" with newGuid "b", the
        // stream emits "b". An upload whose oldGuid is "c" is filtered out.
        return Observable.merge(workspaceChanged, guidSwapObservable)
    }

    /**
     * The pipelines are built in order because later ones read earlier ones. The analytics
     * subscription at the end depends on searchResult and workspaceStream.
     */
    override fun onCreate() {
        // Shared by every action pipeline through withLatestFrom. dismissAction skips its first
        // value, so any later guid counts as a dismiss.
        val currentWorkspaceGuid = currentGuidStream().replayLatest()
        // distinctUntilChanged drops a Search action that equals the previous one, so repeating
        // the same query triggers no new load.
        val search: Observable<WorkspaceDetailAction.Search> = uiEvents()
                .ofType(WorkspaceDetailAction.Search::class.java)
                .distinctUntilChanged()
                .doOnNext {
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "XDXDXDXDXD Search changed $it")
                    }
                }
                .replayLatest()

        /*
         * Actions
         */

        val preview = uiEvents()
                .ofType(WorkspaceDetailAction.OpenWorkspaceItem::class.java)
                .doOnNext {
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "Open $it")
                    }
                }
                .observeOn(Schedulers.io())
                .map<Command> { request ->
                    val intent = when (request.item) {
                        is NotebookWorkspaceItem -> account.notebookHelper().createNotebookIntent(request.item.guid, true)
                        is NoteWorkspaceItem -> account.noteHelper().getViewNoteIntent(request.item.guid, true)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // No error is attached. An item that is neither a notebook nor a note throws
                    // here, which fails the merged command stream and reaches defaultState's
                    // onErrorReturn.
                    OpenItem(intent, null)
                }

        // The note type is always null here. Inside flatMapSingle, a separate workspace data load
        // is handed to NewNoteClickConsumer. The emitted command comes only from getNewNoteTarget
        // mapped by NewNoteCommandMapper.
        val newNote = uiEvents()
                .ofType(WorkspaceDetailAction.NewNoteClick::class.java)
                .withLatestFrom(currentWorkspaceGuid, BiFunction { _: WorkspaceDetailAction.NewNoteClick, guid: String ->
                    Pair<NoteType?, String>(null, guid)
                })
                .flatMapSingle { (type, guid) ->
                    workspacesDao.getWorkspaceData(guid)
                            .subscribe(NewNoteClickConsumer(this))

                    workspacesDao.getNewNoteTarget(guid)
                            .map(NewNoteCommandMapper(type))
                }

        // Each ClearSearch loads the current workspace's data and always emits CreateNotebook for
        // the loaded workspace's guid.
        val emptyNote = uiEvents()
                .ofType(WorkspaceDetailAction.ClearSearch::class.java)
                .withLatestFrom(currentWorkspaceGuid, BiFunction { _: WorkspaceDetailAction.ClearSearch, guid: String -> guid })
                .flatMapSingle { workspacesDao.getWorkspaceData(it) }
                .map { obj: WorkspaceDataObject ->
                    if (obj.isEmpty()) {
                        // Tracked only when the loaded data is empty. The command below is emitted
                        // either way.
                        Global.tracker().trackEvent("new-notebook-click", "success", "1")
                    }
                    CreateNotebook(obj.workspace.guid)
                }

        // Each Refresh creates a web link for the current guid and wraps it in CreateSpaceWebLink.
        val refreshNotebooks = uiEvents()
                .ofType(WorkspaceDetailAction.Refresh::class.java)
                .withLatestFrom(currentWorkspaceGuid, BiFunction { _: WorkspaceDetailAction.Refresh, guid: String -> guid })
                .flatMapSingle { accountHelper.createWebLink(it) }
                .map<Command> { CreateSpaceWebLink(it) }

        // The native link is created after switching to the io scheduler.
        val browser = uiEvents()
                .ofType(WorkspaceDetailAction.Back::class.java)
                .withLatestFrom(currentWorkspaceGuid, BiFunction { _: WorkspaceDetailAction.Back, guid: String -> guid })
                .observeOn(Schedulers.io())
                .flatMapSingle { accountHelper.createNativeLink(it) }
                .map<Command> { CreateSpaceNativeLink(it) }

        // The members intent is built inside the combiner, at the moment of the click, for the
        // guid shown at that time.
        val showMember = uiEvents()
                .ofType(WorkspaceDetailAction.MemberClick::class.java)
                .withLatestFrom(currentWorkspaceGuid, BiFunction { _: WorkspaceDetailAction.MemberClick, guid: String ->
                    workspacesDao.getMembersIntent(guid)
                })
                .map<Command> { OpenMemberList(it) }

        // A null notebook name becomes an empty string. Errors while creating the notebook become
        // OpenItem(null, error), so one failure does not end this command stream.
        val createNotebook = uiEvents()
                .ofType(WorkspaceDetailAction.CreateNotebook::class.java)
                .withLatestFrom(currentWorkspaceGuid, BiFunction { action: WorkspaceDetailAction.CreateNotebook, guid: String ->
                    Pair(action, guid)
                })
                .observeOn(Schedulers.io())
                .flatMapSingle { (action, selectedWorkspaceGuid) ->
                    // The notebook manager finds the space by its name.
                    workspacesDao.getWorkspaceName(selectedWorkspaceGuid).flatMap { workspaceName ->
                        createNotebookAction.createBusinessNotebook(action.name.orEmpty(), null, action.makeOffline, workspaceName, true)
                    }
                            .map<Command> { notebookGuid ->
                                OpenItem(account.notebookHelper().createNotebookIntent(notebookGuid, true), null)
                            }
                            .onErrorReturn { OpenItem(null, it) }
                }

        // Every finished sync becomes a dismiss trigger below, which forces the search to reload.
        val workspaceJoined = syncEventSender.observeSyncEvents()
                .ofType(SyncEvent.SyncDoneEvent::class.java)
        // Only a left workspace whose guid matches the one currently shown passes the filter.
        val leaveAction = workspacesDao.leftWorkspaces()
                .withLatestFrom(currentWorkspaceGuid, BiFunction { model: WorkspaceModel, guid: String -> Pair(model, guid) })
                .filter { (model, guid) -> model.guid == guid }

        // Starting with Empty lets combineLatest with search emit before any dismiss. Each trigger
        // emits Dismiss again, so a sync or a leave reloads even if the search is unchanged. On
        // error the stream yields Empty and completes.
        val dismissAction = uiEvents()
                .ofType(WorkspaceDetailAction.Dismiss::class.java)
                .map<Command> { Dismiss }
                .mergeWith(currentWorkspaceGuid.skip(1).map { Dismiss })
                .mergeWith(workspaceJoined.map { Dismiss })
                .mergeWith(leaveAction.map { Dismiss })
                .startWith(Empty)
                .onErrorReturn {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, it, "XDXDXDXDXD error encountered")
                    }
                    Empty
                }

        /*
         * Other commands
         */

        val skittleIsReady = uiEvents()
                .ofType(WorkspaceDetailAction.SkittleIsReady::class.java)
                .map { it.skittleIsReady }
                .startWith(false)
                .distinctUntilChanged()

        // Each real command is followed by Empty, so one state carries it and the next clears it.
        // For example, OpenItem then CreateNotebook gives Empty, OpenItem, Empty, CreateNotebook,
        // Empty. Because of the separators, distinctUntilChanged never drops two equal commands in
        // a row.
        val commandStream = Observable.mergeArray(
                preview,
                newNote,
                emptyNote,
                createNotebook,
                showMember,
                refreshNotebooks,
                browser)
                .filter { it != Empty }
                .flatMap { Observable.just(it, Empty) }
                .startWith(Empty)
                .distinctUntilChanged()
                .replayLatest()

        /*
         * Model creation
         */

        val distinctContentOrRefresh = Observable.combineLatest(
                search,
                dismissAction) { s: WorkspaceDetailAction.Search, c: Command -> ContentChange(s, c == Dismiss) }
                .distinctUntilChanged { old, new -> old.search == new.search && !new.forcedRefresh }
                .replayLatest()

        // switchMap drops a pending search when a new change arrives. With delaySearch, two
        // changes 100 ms apart cancel the first before its 200 ms delay ends. Before each result,
        // one value mapped by LoadedStateMapper from the first state of observeStates() is
        // emitted. Errors are mapped by ErrorStateMapper.
        val searchResult: Observable<WorkspaceDetailState.SearchResult> = distinctContentOrRefresh
                .switchMap { change ->
                    Observable.just(change)
                            .delay(if (change.search.delaySearch) 200L else 0L, TimeUnit.MILLISECONDS, Schedulers.computation(), false)
                            .withLatestFrom(currentWorkspaceGuid, ContentAndGuidCombiner)
                            .flatMapSingle(WorkspaceDetailPairMapper(this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(ErrorStateMapper)
                            .startWith(observeStates().take(1).map(LoadedStateMapper))
                }
                .startWith(WorkspaceDetailState.SearchResult.EMPTY)
                .distinctUntilChanged()
                .replayLatest()

        // Each content change reads the current guid once, then zips the workspace data with its
        // members. Lookup errors go to WorkspaceLookupHandler. Pairs equal to the previous pair
        // are dropped.
        val workspaceStream = distinctContentOrRefresh
                .flatMapSingle { currentWorkspaceGuid.firstOrError() }
                .flatMapSingle { guid ->
                    Single.zip(
                            workspacesDao.getWorkspaceData(guid).onErrorResumeNext(WorkspaceLookupHandler(this, guid)),
                            workspacesDao.getMembers(guid),
                            BiFunction { a, b -> a to b })
                }
                .startWith(WorkspaceDataObject.EMPTY to emptyList())
                .distinctUntilChanged { old, new -> old.second == new.second && old.first == new.first }
                .replayLatest()

        // A state is emitted only after all four inputs have a value. workspaceStream,
        // searchResult and commandStream have start values, and skittleIsReady starts with false.
        // The skittle state pairs the ready flag with the workspace's no-create-notes restriction.
        val defaultState = Observable.combineLatest(
                workspaceStream,
                searchResult,
                commandStream,
                skittleIsReady) { (workspaceData, items), result, command, ready ->
                    WorkspaceDetailState(
                            workspaceData,
                            result,
                            command,
                            WorkspaceDetailState.SkittleState(ready, workspaceData.restrictions.isNoCreateNotes),
                            items)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .startWith(WorkspaceDetailState(
                        WorkspaceDataObject.EMPTY,
                        WorkspaceDetailState.SearchResult.EMPTY,
                        skittleState = WorkspaceDetailState.SkittleState(
                                false,
                                true)))
                .onErrorReturn { error ->
                    val result = if (error is WorkspaceRemovedException) {
                        if (Logger2.isLoggable(5, null)) {
                            Logger2.log(5, null, null, "Workspace was removed from the database, closing workspace detail screen")
                        }
                        // A removed workspace gives a result with a null error. Any other failure
                        // carries the exception message.
                        WorkspaceDetailState.SearchResult(false, emptyList(), emptyList(), null)
                    } else {
                        if (Logger2.isLoggable(6, null)) {
                            Logger2.log(6, null, error, "Something bad happened, closing detail screen")
                        }
                        WorkspaceDetailState.SearchResult(false, emptyList(), emptyList(), "Error encountered ${error.message}")
                    }
                    // After this state the stream completes, since onErrorReturn ends it.
                    // CloseWorkspace asks the screen to close.
                    WorkspaceDetailState(
                            WorkspaceDataObject.EMPTY,
                            result,
                            CloseWorkspace("Dao.getWorkspace() failed"),
                            WorkspaceDetailState.SkittleState(false, true))
                }
                .scan { old, new ->
                    // A failed load keeps the items of the previous state
                    if (new.command is CloseWorkspace && new.members.isEmpty()) new.copy(members = old.members) else new
                }

        // This is the only state stream handed to the base class. The pipelines above run only
        // through it.
        bindState(defaultState)

        // Waits for the first search result that is not EMPTY and the first workspace data that
        // passes isReal. take(1) makes the tracking run once.
        Observable.combineLatest(
                searchResult.filter { it != WorkspaceDetailState.SearchResult.EMPTY },
                workspaceStream.filter { it.first.isReal() }.map { it.first },
                BiFunction { result: WorkspaceDetailState.SearchResult, workspaceData: WorkspaceDataObject -> result to workspaceData })
                .take(1).takeUntilDestroyed()
                .subscribe(Consumer {
                    // "1" when the first search result has no error, otherwise "0".
                    Global.tracker().trackEvent("space-viewed", "success", if ((it.first as WorkspaceDetailState.SearchResult).error == null) "1" else "0")
                    // Sent in addition to the event above when that result has no notebooks.
                    if ((it.first as WorkspaceDetailState.SearchResult).notebooks.isEmpty()) {
                        Global.tracker().trackEvent("empty-space-viewed", "success", "1")
                    }
                })
    }

    /**
     * One shared instance, matched with is in defaultState's error handler, where it selects log
     * level 5 and a result with no error message.
     */
    object WorkspaceRemovedException : IllegalStateException("Workspace removed")

    companion object {

        // Splits the workspace items into two lists and zips them together
        @JvmStatic
        fun loadNotebooksAndNotes(
                model: WorkspaceDetailViewModel,
                workspaceGuid: String,
                query: CharSequence,
                sort: WorkspaceSort) =
                model.workspacesDao.getNotebookWorkspaceItem(workspaceGuid, sort)
                        .publish()
                        .autoConnect(2)
                        .run {
                            // publish().autoConnect(2) reads the repository once and connects only
                            // when both filtered branches have subscribed. Eligible items are
                            // collected into one ArrayList by NotebookNotesAccumulator. The other
                            // items go into a plain list.
                            val accumulatedNotebooksAndNotes = filter(ItemEligibleFilter)
                                    .collectInto(ArrayList<WorkspaceItem>(), NotebookNotesAccumulator)

                            // zip subscribes to both branches, and the second subscription starts
                            // the shared upstream, so neither branch misses items.
                            // NotebooksNotesZipper combines the two results.
                            Single.zip(
                                    filter(ItemNotEligibleFilter).toList(),
                                    accumulatedNotebooksAndNotes,
                                    NotebooksNotesZipper
                            )
                        }

        /**
         * Looks up the guid for the given workspace and maps it with a UrlChangedMapper built from
         * the guid that was passed in.
         */
        @JvmStatic
        fun queryOtherWorkspaces(
                model: WorkspaceDetailViewModel,
                workspaceGuid: String) = model.workspacesDao
                .getWorkspaceGuid(workspaceGuid)
                .map(UrlChangedMapper(workspaceGuid))
    }

}
