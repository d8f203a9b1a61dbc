package com.evernote.ui.workspace.detail

import android.net.Uri
import com.evernote.ApplicationComponent
import com.evernote.client.Account
import com.evernote.client.AccountManager
import com.evernote.util.AuthCookies
import com.evernote.util.FeatureAvailabilityChecker
import app.log2.LogRouter
import app.util2.Clock
import app.util2.IdGenerator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

/**
 * Works out the address of a space's dashboard page from the dashboard URL that the service gave the
 * account, and signs the web views in for it (the page is the service's, shown signed in).
 * prefetch loads the account's dashboard into the shared web view ahead of time, so opening a space
 * shows its page at once.
 */
class WorkspaceDashboardLoader(
    private val accountManager: AccountManager,
    private val cookies: AuthCookies,
    private val clock: Clock,
    @Suppress("unused") private val idGenerator: IdGenerator,
    @Suppress("unused") private val features: FeatureAvailabilityChecker
) {

    /**
     * The dashboard of [workspaceGuid] (the account's dashboard for null), themed for night mode;
     * fails when the account has no dashboard URL yet (it comes with the first sync).
     */
    fun getDashboardUrl(account: Account, workspaceGuid: String?, nightMode: Boolean): Single<String> =
        Single.fromCallable {
            val base = account.info().getWorkspaceDashboardUrl()
            if (base.isNullOrEmpty()) {
                throw IllegalStateException("No workspace dashboard url for the account")
            }
            val builder = Uri.parse(base).buildUpon()
            if (workspaceGuid != null) {
                builder.appendPath(workspaceGuid)
            }
            builder.appendQueryParameter("theme", if (nightMode) "dark" else "light")
            builder.build().toString()
        }.flatMap { url -> cookies.updateCookies("workspace dashboard", url, account).toSingleDefault(url) }
            .subscribeOn(Schedulers.io())

    /**
     * Loads the current account's dashboard into [webView]; does nothing while no account is
     * signed in, and a failure is only logged.
     */
    fun prefetch(webView: WorkspaceDashboardWebView, nightMode: Boolean) {
        if (!accountManager.isLoggedIn()) {
            return
        }
        val account = accountManager.getAccount()
        val start = clock.now()
        getDashboardUrl(account, null, nightMode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                if (LogRouter.isLoggable(3, null)) {
                    LogRouter.log(3, null, null, "Prefetching dashboard after " + (clock.now() - start) + "ms")
                }
                webView.loadUrl(url)
            }, { error ->
                if (LogRouter.isLoggable(5, null)) {
                    LogRouter.log(5, null, error, "Couldn't prefetch the workspace dashboard")
                }
            })
    }

    companion object {
        @Volatile
        private var shared: WorkspaceDashboardLoader? = null

        /**
         * The one loader of the app, built through its generated factory from the component's
         * services.
         */
        @JvmStatic
        fun of(component: ApplicationComponent): WorkspaceDashboardLoader =
            shared ?: synchronized(this) {
                shared ?: (WorkspaceDetailAdapterProvider(
                    Provider { component.accountManager() },
                    Provider { component.cookieUtil() },
                    Provider { component.clock() },
                    Provider<IdGenerator> { app.util2.UuidGenerator },
                    Provider { component.features() }
                ).get() as WorkspaceDashboardLoader).also { shared = it }
            }
    }
}
