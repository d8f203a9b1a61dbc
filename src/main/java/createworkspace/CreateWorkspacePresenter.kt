/*
 * Turns the screen's intents into states: each title edit yields a state whose createEnabled
 * follows InputValidator, and a valid Create click stores the space through
 * createWorkspaceWithNotebook with the name as both names. The two streams merge into stateRelay,
 * bound to the presenter's lifecycle, until a state carries a space or an error.
 */
package createworkspace

import app.model.WorkspaceJoinPolicy
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.BaseStatefulPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import lifecycle.LifecycleTransformers
import validation.InputValidator

/**
 * Creates a space from the typed title: Create is enabled while the title is valid, and the first
 * Create click stores the space with a backing notebook of the same name. The result (or the error)
 * is the last state.
 */
class CreateWorkspacePresenter(
    private val workspaceDao: WorkspaceRepository,
    @Suppress("unused") private val tracker: Tracker
) : BaseStatefulPresenter<CreateWorkspaceState, CreateWorkspaceIntent, CreateWorkspaceView>() {

    /**
     * Starts with a disabled state, so a subscriber of state() gets a value at once.
     */
    private val stateRelay = BehaviorRelay.createDefault(CreateWorkspaceState(false, null, null))
    private val intentRelay = PublishRelay.create<CreateWorkspaceIntent>()

    fun state(): Observable<CreateWorkspaceState> = stateRelay.distinctUntilChanged()

    override val viewEventSink get() = intentRelay

    override fun onCreate() {
        super.onCreate()
        // Trimmed titles starting from the empty text; replay(1) keeps the latest title for the
        // Create click to read.
        val title = intentRelay.ofType(CreateWorkspaceIntent.TitleChanged::class.java)
            .map { it.title.trim() }
            .startWith("")
            .replay(1).autoConnect()
        // The space stays INVITE_ONLY until the directory switch is turned on.
        val joinPolicy = intentRelay.ofType(CreateWorkspaceIntent.ToggleAddToDirectory::class.java)
            .map { if (it.addToDirectory) WorkspaceJoinPolicy.DISCOVERABLE else WorkspaceJoinPolicy.INVITE_ONLY }
            .startWith(WorkspaceJoinPolicy.INVITE_ONLY)
            .replay(1).autoConnect()

        val editing = title.map { CreateWorkspaceState(InputValidator.isValidTitle(it), null, null) }
        // Only the first click with a valid title creates a space; a reply without a space, or a
        // failure, becomes the error state.
        val created = intentRelay.ofType(CreateWorkspaceIntent.CreateClicked::class.java)
            .withLatestFrom(title, joinPolicy,
                io.reactivex.functions.Function3 { _: CreateWorkspaceIntent.CreateClicked, name: String, policy: WorkspaceJoinPolicy ->
                    name to policy
                })
            .filter { InputValidator.isValidTitle(it.first) }
            .take(1)
            .flatMapSingle { (name, policy) ->
                workspaceDao.createWorkspaceWithNotebook(name, name, policy)
                    .map { result ->
                        CreateWorkspaceState(false, result.workspace, if (result.workspace == null) IllegalStateException("No space created") else null)
                    }
                    .onErrorReturn { CreateWorkspaceState(false, null, it) }
            }
        // The created space (or the error) ends the screen's states.
        Observable.merge(editing, created)
            .takeUntil { it.createdWorkspace() != null || it.error() != null }
            .compose(LifecycleTransformers.bindTo<CreateWorkspaceState>(this))
            .subscribe(stateRelay)
    }
}
