/*
 * Shows a workspace's dashboard page in a shared web view, or an offline placeholder in its place.
 * onCreate reads the workspace GUID, which createPresenter passes on. onViewCreated attaches the
 * shared web view and sets the first visibility. Between onStart and onStop, presenter states pick
 * between the placeholder and the page and store the page URL in dashboardUrl. setContentVisible
 * reads dashboardUrl and reloads it each time the content is shown.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evernote.ApplicationComponent
import com.evernote.client.SyncService
import com.evernote.ui.ObservableFragment
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.disposables.CompositeDisposable
import app.log2.LogRouter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.rx.replayLatest
import android.utils.resolveResourceId

class WorkspaceDashboardFragment :
    ObservableFragment<WorkspaceDashboardState, Any, WorkspaceDashboardPresenter, WorkspaceDashboardView>(),
    WorkspaceDashboardView {

    private lateinit var offlineView: View
    private lateinit var webView: WorkspaceDashboardWebView
    private lateinit var startDisposable: CompositeDisposable

    private lateinit var workspaceGuid: String
    /**
     * Stays null until a state carries a URL; being a fragment field, it survives view recreation,
     * so a new view can reload the last URL.
     */
    private var dashboardUrl: String? = null

    /**
     * The presenter gets no view events; the empty stream completes at once.
     */
    override fun getEvents(): Observable<Any> = Observable.empty()

    override fun createPresenter(): WorkspaceDashboardPresenter {
        val context = requireContext()
        val applicationContext = context.applicationContext
        val syncEventSender = Global.syncEventSender()
        // The `!!` throws NullPointerException when no dashboard loader is available.
        val loader = Global.dashboardLoader()!!

        val account = account
        val component = ComponentLocator.find(requireContext().applicationContext, ApplicationComponent::class.java)
        val resourceStore = applicationContext.resources

        // Reads the lateinit workspaceGuid, so onCreate must set it first or an
        // UninitializedPropertyAccessException is thrown.
        return WorkspaceDashboardPresenter(applicationContext, syncEventSender, loader, account, resourceStore, workspaceGuid)
    }


    override fun getFragmentName(): String = "WorkspaceDashboardFragment"

    override fun getDialogId(): Int = 5625

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the GUID is in place for createPresenter; no arguments
        // gives NullPointerException, and a missing or null extra gives IllegalArgumentException.
        workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID") ?: throw IllegalArgumentException("Missing workspace GUID")

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.workspace_dashboard_fragment, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        // The web view is the shared instance from obtain and outlives this fragment's view, so
        // the touch listener is cleared before the view goes away.
        webView.setOnTouchListener(null)

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // A new container each start, because a disposed CompositeDisposable also disposes
        // anything added to it later.
        startDisposable = CompositeDisposable()

        // Moved to the main thread because the subscriber changes view visibility and loads URLs.
        val stateObservable: Observable<WorkspaceDashboardState> = presenter.state
                .observeOn(AndroidSchedulers.mainThread())
                .replayLatest()

        // Offline wins over everything: a state with isOnline false shows the placeholder even
        // when it has a URL.
        startDisposable += stateObservable
                .subscribe { state ->
                    if (!state.isOnline) {
                        // Offline
                        setContentVisible(false)
                    } else if (state.url == null) {
                        // Error
                        if (LogRouter.isLoggable(5, null)) {
                            LogRouter.log(5, null, state.error, "Couldn't load dashboard url for " + state.guid)
                        }

                        setContentVisible(false)
                        // Manual sync options are built, but no sync is started with them
                        SyncService.SyncOptions(true, SyncService.SyncType.MANUAL)
                    } else {
                        // Online with URL
                        dashboardUrl = state.url

                        if (LogRouter.isLoggable(3, null)) {
                            LogRouter.log(3, null, null, "DASHBOARD URL LOADED : url= $dashboardUrl")
                        }
                        // A URL alone is not enough: the content shows, and setContentVisible
                        // loads dashboardUrl, only if the device is not offline at this moment.
                        setContentVisible(!NetworkUtils.isOffline(com.evernote.Evernote.getAppContext()))
                    }
                }
    }

    override fun onStop() {
        // Stops state handling while stopped; onStart must have run first, since startDisposable
        // is lateinit.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // obtain returns the same instance each time, so this may be a web view taken from another
        // fragment's container.
        webView = WorkspaceDashboardWebView.Provider.obtain(context!!)
        // The handler returns true only when it started an activity for the link; false reports
        // the link as unhandled.
        webView.attach(this, { uri ->
            val scheme = uri.scheme ?: ""
            if (scheme.startsWith("evernote")) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                true
            } else {
                false
            }
        })

        // offlineView must be assigned before setContentVisible, which uses both it and webView.
        offlineView = view.findViewById(R.id.offline_view)
        // Nothing loads here unless dashboardUrl is left from an earlier state; otherwise the page
        // waits for the presenter.
        setContentVisible(!NetworkUtils.isOffline(com.evernote.Evernote.getAppContext()))
    }

    override fun releaseViews() {}

    private fun setContentVisible(visible: Boolean) {
        if (visible) {
            offlineView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.setBackgroundColor(ContextCompat.getColor(mActivity, mActivity.resolveResourceId(R.attr.bgSecondary)))

            val url = dashboardUrl
            // Each call with visible true reloads the URL, so each online state with a URL reloads
            // the page.
            if (url != null)
                webView.loadUrl(url)
        } else {
            offlineView.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }
    }

}
