/*
 * Presenter that turns view events into workspace search states. Events from the attached view
 * feed uiStateRelay; once started, each distinct event triggers a delayed load through
 * WorkspaceLoader. Results and errors become WorkspacesListState values published on
 * searchStateRelay, which observeSearchState exposes. attachView must run before detachView, and
 * onStart wires the pipeline that reads from the relay.
 */
package workspaces.search

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.preferences.WorkspaceFlagSource
import com.evernote.ui.BaseStatefulPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.functions.BiPredicate as PairPredicate
import lifecycle.LifecycleTransformers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableJust
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class WorkspaceSearchPresenter(private val prefs: WorkspaceFlagSource, internal val workspaceDao: WorkspaceRepository) :
    BaseStatefulPresenter<WorkspacesListState, WorkspacesListUiState, WorkspacesListView>() {

    /**
     * Created in attachView and disposed in detachView; calling detachView first would throw
     * because the property is uninitialized.
     */
    private lateinit var attachDisposable: CompositeDisposable

    /**
     * Starts with EMPTY, so an observer always receives the latest state immediately, even before
     * any search runs.
     */
    private val searchStateRelay = BehaviorRelay.createDefault(WorkspacesListState.EMPTY)
    private val uiStateRelay = PublishRelay.create<WorkspacesListUiState>()

    override fun attachView(view: WorkspacesListView) {
        super.attachView(view)

        attachDisposable = CompositeDisposable().apply {
            add(view.getEvents().subscribe(uiStateRelay))
        }
    }

    override fun onStart() {
        super.onStart()

        uiStateRelay
            .distinctUntilChanged(SearchStateComparator)
            .switchMap { query ->
                RxJavaPlugins
                    .onAssembly(ObservableJust(query.context to query.enteredText))
                    .delay(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread(), false)
                    .flatMap(WorkspaceLoader(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(ErrorToSearchStateMapper)
                    .startWith(searchStateRelay.value?.results.orEmpty().let { SearchState(true, it, null) })
            }
            .map {
                val state = it.run {
                    WorkspacesListState(
                        inProgress = inProgress,
                        results = results,
                        showTooltip = prefs.hasNewWorkspaces().value && prefs.shouldShowWorkspacesTooltip().value && results.isNotEmpty(),
                        error = error
                    )
                }
                state
            }
            .distinctUntilChanged()
            .compose(LifecycleTransformers.bindTo<WorkspacesListState>(this))
            .subscribe(searchStateRelay)
    }

    override fun detachView() {
        attachDisposable.dispose()
        super.detachView()
    }

    fun observeSearchState(): Observable<WorkspacesListState> = searchStateRelay.distinctUntilChanged()

    data class SearchState(val inProgress: Boolean, val results: List<WorkspaceDataObject>, val error: String?)

    private object SearchStateComparator : PairPredicate<WorkspacesListUiState, WorkspacesListUiState> {
        override fun test(oldValue: WorkspacesListUiState, newValue: WorkspacesListUiState): Boolean = !oldValue.differsFrom(newValue)
    }
}
