/*
 * Keeps one dashboard web view per process and moves it between fragment views, so it is built
 * once. attach adds it to the fragment's web_view_container, hides that container and registers
 * lifecycle callbacks. When that fragment's view is destroyed, detach removes it and drops every
 * reference to the fragment. onPageShown reveals the container and sets the attached flag.
 * handleUri passes links to the handler given at attach. PageLoadTimer logs how long page and
 * resources took after a start mark.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.views.NestedWebView
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R
import app.log2.LogRouter
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

@SuppressLint("SetJavaScriptEnabled")
class WorkspaceDashboardWebView private constructor(context: Context) : NestedWebView(context) {

    companion object Provider {

        @SuppressLint("StaticFieldLeak")
        private var instance: WorkspaceDashboardWebView? = null

        @MainThread
        fun obtain(context: Context): WorkspaceDashboardWebView {
            if (instance == null) {
                synchronized(this) {
                    val applicationContext = context.applicationContext
                    if (instance == null) {
                        instance = WorkspaceDashboardWebView(applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * Reverses attach; fragmentManager!! throws when the fragment has no manager by then.
         */
        private fun detach(webview: WorkspaceDashboardWebView, fragment: Fragment) {
            val manager = fragment.fragmentManager
            manager!!.unregisterFragmentLifecycleCallbacks(webview.fragmentLifecycleCallbacks)

            webview.container?.removeView(webview)
            webview.uriHandler = null
            webview.container = null
            webview.fragment = null
            webview.setOnTouchListener(null)
        }

    }

    /**
     * Becomes true only in onPageShown and only while a container is set.
     */
    private var attached: Boolean = false
    private var fragment: Fragment? = null
    private var container: ViewGroup? = null
    private var uriHandler: ((Uri) -> Boolean)? = null

    /**
     * Times are measured from markStart; if it was never called, the logged values are raw clock
     * times. Example: start 1000, page 1800, resources 2500 logs 800ms and 1500ms.
     */
    internal class PageLoadTimer(private val url: String) {

        private var startTime = 0L
        private var pageLoadTime = 0L
        private var resourcesLoadedTime = 0L

        fun markResourcesLoaded() {
            resourcesLoadedTime = System.currentTimeMillis()
        }

        fun markPageLoaded() {
            // Only the first page-loaded mark counts, so later calls neither move the time nor log
            // again.
            if (pageLoadTime > 0) {
                return
            }
            pageLoadTime = System.currentTimeMillis()

            // Logging waits three seconds so that a resources mark made in that window is
            // included.
            Observable.timer(3, TimeUnit.SECONDS)
                    .subscribe {
                        if (LogRouter.isLoggable(3, null)) {
                            LogRouter.log(3, null, null, "Page loaded " + (pageLoadTime - startTime) + "ms, " +
                                    "resources loaded " + (resourcesLoadedTime - startTime) + "ms, " +
                                    "url " + url)
                        }
                    }
        }

        fun markStart() {
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Ignores destroyed views of other fragments, so only the current owner's teardown detaches
     * the view.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment === f) {
                detach(this@WorkspaceDashboardWebView, f)
            }
        }

    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        webViewClient = WorkspaceDashboardWebViewClient(this)
    }

    fun attach(fragment: Fragment, handler: (uri: Uri) -> Boolean) {
        this.fragment = fragment
        this.uriHandler = handler
        // fragment.view!! requires the fragment's view to exist, so attach must run in
        // onViewCreated or later.
        this.container = fragment.view!!.findViewById(R.id.web_view_container)
        val group = container!!

        // Moves only between containers; an Android view can have one parent, so it is removed
        // from the old one first.
        if (parent !== group) {
            ViewUtils.removeFromParentAndGetIndex(this)
            group.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // Hidden until onPageShown makes it visible.
        container!!.visibility = View.INVISIBLE
        // Not recursive: only fragments of this manager report view destruction.
        fragment.fragmentManager!!.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
    }

    fun isAttached(): Boolean {
        return attached
    }

    /** A link of the page: true when the attached fragment's handler took it. */
    internal fun handleUri(uri: Uri): Boolean = uriHandler?.invoke(uri) ?: false

    /** A page finished loading: the container that attach left invisible is shown. */
    internal fun onPageShown() {
        attached = container != null
        container?.visibility = View.VISIBLE
    }
}
