/*
 * Shows the list of workspaces by feeding a presenter with UI events and drawing the search states
 * it returns. getEvents combines a context string with a sync-driven force-refresh flag, and
 * onStart subscribes to the presenter's states, skips in-progress ones and updates the empty view,
 * adapter and scroll position until onStop disposes the subscription. Views and the adapter are
 * set up in onCreateView, which must run before onStart's subscriber renders anything. Creating a
 * workspace is a chain of activity results: the create screen returns a guid and name that open
 * the detail screen, and coming back from detail prefetches the dashboard.
 */
package com.evernote.ui.workspace.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.annotation.MenuRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ApplicationComponent
import com.evernote.Pref
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.workspace.create.CreateWorkspaceActivity
import com.evernote.ui.workspace.create.CreateWorkspaceTabletActivity
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.Global
import com.evernote.util.TabletDetector
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.oldEverTask.R
import io.reactivex.disposables.CompositeDisposable
import app.log2.LogRouter
import android.utils.isNightModeEnabled
import component.ComponentLocator
import io.reactivex.Observable
import workspaces.search.WorkspaceSearchPresenter
import workspaces.search.WorkspacesListState
import workspaces.search.WorkspacesListUiState
import workspaces.search.WorkspacesListView
import app.rx.replayLatest
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

class WorkspacesListFragment :
    ObservableFragment<WorkspacesListState, WorkspacesListUiState, WorkspaceSearchPresenter, WorkspacesListView>(),
    WorkspacesListView {

    /**
     * Seeded with an empty string so combineLatest in getEvents can emit without waiting for a
     * context value.
     */
    private val contextRelay = BehaviorRelay.createDefault("")

    private lateinit var listView: RecyclerView
    private lateinit var emptyViewStub: ViewStub
    /**
     * Null until the stub is first inflated; a ViewStub can be inflated only once, so the inflated
     * group is kept here.
     */
    private var emptyView: ViewGroup? = null
    private lateinit var emptyImage: ImageView
    private lateinit var listAdapter: RecyclerViewHeaderAdapter<WorkspaceDataObject>
    private lateinit var workspaceDashboardLoader: WorkspaceDashboardLoader

    private lateinit var searchDisposables: CompositeDisposable

    /**
     * Inflates the empty view on first use, picks the image for the dark-theme preference, then
     * shows the container only when there are no results.
     */
    private fun updateEmptyView(isEmpty: Boolean) {
        if (emptyView == null) {
            emptyView = emptyViewStub.inflate() as ViewGroup
        }
        emptyView?.let {
            // emptyImage gets its first value here; until then the lateinit property is unset and
            // reading it throws.
            emptyImage = it.findViewById(R.id.imageView)
            when {
                Pref.USE_DARK_THEME.value -> emptyImage.setImageResource(R.drawable.vd_empty_space_image_dark)
                else -> emptyImage.setImageResource(R.drawable.vd_empty_space_image_light)
            }
            emptyImage.visibility = getEmptyImageVisibility()
            it.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * Tablets always show the image; phones show it only in portrait. A null context gives a null
     * orientation, which is not portrait, so the image is hidden.
     */
    private fun getEmptyImageVisibility(): Int {
        if (TabletDetector.isTablet()) {
            return View.VISIBLE
        }
        if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return View.VISIBLE
        }
        return View.GONE
    }

    /**
     * Prefs are force-unwrapped, so a null from Global.prefs() throws here.
     */
    override fun createPresenter(): WorkspaceSearchPresenter =
        WorkspaceSearchPresenter(Global.prefs()!!, account.workspaceDao())

    override fun getEvents(): Observable<WorkspacesListUiState> {
        // Each finished sync emits a forced refresh followed by a normal one
        val syncEvents = SyncService.observeEvents(SyncEvent.SyncDoneEvent::class.java)
            .map { true }
            .startWith(true)
            .flatMap({ Observable.just(true, false) }, false, Int.MAX_VALUE)
            .distinctUntilChanged()
        // combineLatest emits again when either source changes; the middle field of the state is
        // always empty here.
        return Observable.combineLatest(contextRelay, syncEvents) { context, forceRefresh ->
            WorkspacesListUiState(context, "", forceRefresh)
        }
    }

    /**
     * The same refreshSize that onStart passes as the spinner's end target, so the pull offset and
     * spinner position line up.
     */
    override fun getPullRefreshOffset(): Int = CustomSwipeRefreshLayout.refreshSize

    /**
     * Consumes only sync broadcasts, ending the refresh with their "message" extra; anything else
     * returns false so the caller handles it.
     */
    override fun handleExternalIntent(context: Context?, intent: Intent?): Boolean {
        return if (intent != null && isSyncBroadcast(intent)) {
            finishRefreshWithMessage(intent.getStringExtra("message"))
            true
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // Result of the create screen started from onOptionsItemSelected.
            9737 -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // A successful creation turns the workspaces tooltip preference off.
                    Global.prefs()!!.shouldShowWorkspacesTooltip().setValue(false)
                    account.let { account ->
                        val workspaceGuid = intent.getStringExtra("EXTRA_CREATED_WORKSPACE_GUID") ?: ""
                        val name = intent.getStringExtra("EXTRA_CREATED_WORKSPACE_NAME") ?: ""
                        // Started with 9738 so coming back from the detail screen lands in the
                        // branch below.
                        routeFragmentAction(
                            this,
                            WorkspaceDetailFragment.createIntent(account, workspaceGuid, name),
                            9738,
                            null)
                    }
                    // Tracked only when the result was OK and carried data.
                    Global.tracker().trackEvent("space-created", "success", "1")
                }
            }
            9738 -> {
                // Runs whatever the result code, prefetching the dashboard for the current
                // night-mode setting.
                workspaceDashboardLoader.prefetch(WorkspaceDashboardWebView.Provider.obtain(mActivity), mActivity.isNightModeEnabled())
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation may have changed, so the phone portrait rule in getEmptyImageVisibility is
        // applied again.
        emptyImage.visibility = getEmptyImageVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate so it exists before onActivityResult can use it.
        workspaceDashboardLoader = ComponentLocator.find(mActivity, ApplicationComponent::class.java).dashboardLoader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        setTitleText((mActivity as EvernoteFragmentActivity).getString(R.string.workspaces))
        val view = inflater.inflate(R.layout.workspace_list_fragment, container, false) as ViewGroup

        setToolbar(view.findViewById(R.id.toolbar))

        emptyViewStub = view.findViewById(R.id.empty_view)
        listView = view.findViewById(R.id.list)
        listView.layoutManager = LinearLayoutManager(mActivity)

        val pullToRefreshContainer: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = view.findViewById(R.id.pull_to_refresh_container)
        // Reports that the content can still scroll up (direction -1) if either the child or the
        // list can, so the pull-to-refresh gesture only starts when the list is at its top.
        pullToRefreshContainer.setOnChildScrollUpCallback { _, child ->
            listView.let {
                return@setOnChildScrollUpCallback child?.canScrollVertically(-1) == true || it.canScrollVertically(-1)
            }
        }
        setupSwipeRefresh(pullToRefreshContainer, this)

        // Starts with no data; it is attached to the list only when the first finished state
        // arrives in onStart.
        listAdapter = WorkspacesListAdapter(this, emptyList())

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.create_space -> {
                // Tablets get the tablet create screen; both return through request code 9737.
                startActivityForResult(
                    Intent(mActivity, if (TabletDetector.isTablet()) CreateWorkspaceTabletActivity::class.java else CreateWorkspaceActivity::class.java),
                    9737)
                true
            }
            R.id.settings -> {
                startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        // Every state from the presenter is logged here before filtering, so in-progress states
        // still reach the log.
        val searchStateObservable = presenter.observeSearchState()
            .doOnNext { state -> logStateChange(state) }
            .replayLatest()

        // A fresh container each start, because the one disposed in onStop would dispose anything
        // added to it afterwards.
        searchDisposables = CompositeDisposable()
        searchDisposables +=
            searchStateObservable
                .doOnNext { state -> logProgress(state) }
                .filter { state -> !state.inProgress }
                .subscribe({ state ->
                    swipeRefreshLayout?.setProgressViewEndTarget(true, CustomSwipeRefreshLayout.refreshSize)
                    updateEmptyView(state.results.isEmpty())
                    // Attaching the adapter once, on the first finished state, keeps the list from
                    // being bound before any data has been rendered.
                    if (listView.adapter == null) {
                        listView.adapter = listAdapter
                    }
                    if (state.showTooltip) {
                        // The listener removes itself on the first layout, so the jump to the top
                        // happens once per state that asks for the tooltip.
                        listView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                            ) {
                                listView.removeOnLayoutChangeListener(this)
                                listView.scrollToPosition(0)
                            }
                        })
                    }
                    // Data is handed to the adapter after the empty view and scroll handling have
                    // been set up.
                    listAdapter.updateData(state.results)
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun onStop() {
        // Disposed before super so no state is rendered after the fragment stops.
        searchDisposables.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun configureSyncFilter(syncActions: IntentFilter) {
        super.configureSyncFilter(syncActions)
        // Only forwarded while attached, because the cast and call need a live activity.
        if (isAttachedToActivity) {
            (mActivity as EvernoteFragmentActivity).setSyncIntentFilter(syncActions)
        }
    }

    override fun isTagsList(): Boolean = false

    @MenuRes
    override fun getToolbarMenuRes(): Int = R.menu.workspace_menu

    override fun releaseViews() {

    }

    override fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        // Never consumes key events, leaving them to the caller.
        return false
    }

    override fun getDialogId(): Int {
        return 5625
    }

    override fun getFragmentName(): String = "WorkspacesListFragment"

    private fun logStateChange(state: WorkspacesListState) {
        // The loggable check avoids building the message string when debug-level logging is off.
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "XDXDXDXDXD state $state")
        }
    }

    private fun logProgress(state: WorkspacesListState) {
        // An error takes precedence over the progress flag; only states with neither log their
        // results.
        when {
            state.error != null -> if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, null, "XDXDXDXDXD Error ${state.error}")
            }
            state.inProgress -> if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, null, "XDXDXDXDXD Progress")
            }
            else -> if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, null, "XDXDXDXDXD Arrays ${state.results}")
            }
        }
    }
}
