/*
 * Declares the app-wide object graph: accessors for the process's shared services,
 * member-injection entry points for objects the framework creates, and a builder for per-account
 * components. Each interface it extends asks for one narrow service or injection hook. The default
 * members at the end answer those by delegating to an accessor or to an inject overload, so one
 * component object serves all those callers. Several default methods are aliases that return an
 * accessor's result under another name. The component is built from the Application through
 * Builder.
 */
package com.evernote

import account3.AccountRegistry
import account3.AccountRegistryHolder
import android.app.Application
import app.inject.LogManager
import app.inject.LogManagerProvider
import app.util2.Clock
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseCoordinatorHolder
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventBus
import com.evernote.client.tracker.Tracker
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.note.composer.richtext.jsexec.CeWebView
import com.evernote.ui.HomeActivity
import com.evernote.ui.HomeActivityCallback
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NoteListFragmentCallback
import com.evernote.ui.NotebookFragmentCallback
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.SplitTestPreferenceCallback
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingCallback
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.util.AuthCookies
import com.evernote.util.EvernoteServiceLocator
import com.evernote.util.FeatureAvailability
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.FileStore
import com.evernote.util.SystemUtils
import app.account.provider.EditorSettings
import activity2.ActivityProvider
import activity2.EventProvider
import ce.dispatch.EditorManager
import environment.Environment
import service.factory.ProviderInjector
import service.factory.SharingUriHelper
import app.sharing.SharingManager
import com.evernote.util.SystemServices

/**
 * The application's dependency component: the app-wide services, the injection of the classes that can't take
 * them in a constructor, and the builder of the per-account components. [DaggerApplicationComponent] builds it;
 * [ComponentLocator][component.ComponentLocator] finds it, and each narrower interface it extends, from any context.
 */
interface ApplicationComponent : PluralFormatterProvider, LogManagerProvider, SplitTestPreferenceCallback,
    ProviderInjector, NotebookFragmentCallback, NoteListFragmentCallback, HomeActivityCallback, LandingCallback, FirebaseCoordinatorHolder, AccountRegistryHolder,
    activity2.EventProvider {

    /**
     * Set the Application with application(), then call build(); application() returns a Builder
     * so the two calls chain.
     */
    interface Builder {
        fun application(application: Application?): Builder

        fun build(): ApplicationComponent
    }

    /**
     * The account manager; editorSettings asks it for the current account so it can build that
     * account's component.
     */
    fun accountManager(): AccountManager

    /**
     * A new builder for one account's component; editorSettings sets the current account on it and
     * builds a fresh component on every call.
     */
    fun accountComponentBuilder(): AccountComponent.Builder

    fun accountRegistry(): AccountRegistry

    fun tracker(): Tracker

    fun syncEventBus(): SyncEventBus

    fun featureAvailability(): FeatureAvailability

    fun fileStore(): FileStore

    /** Which activity is in the foreground, if any. */
    fun deviceInfo(): ActivityProvider

    fun appProcess(): AppProcess

    fun versionCodeTracker(): VersionCodeTracker

    fun systemUtils(): SystemUtils

    fun systemServices(): SystemServices

    fun environment(): Environment

    fun logManager(): LogManager

    fun pluralFormatter(): PluralFormatter

    fun playServicesChecker(): PlayServicesChecker

    /**
     * experimentManager and experimentTracker both return an ExperimentAllocationTracker, under
     * two names for their callers.
     */
    fun experimentManager(): ExperimentAllocationTracker

    fun experimentTracker(): ExperimentAllocationTracker

    fun firebaseConfigCoordinator(): FirebaseConfigCoordinator

    fun evernoteGCM(): EvernoteGCM

    /** The sign-in cookies of the web views. */
    fun cookieUtil(): AuthCookies

    fun sharingManager(): SharingManager

    /** Makes content URIs through which other apps read the app's files (the SharingContentProvider). */
    fun sharingUriHelper(): SharingUriHelper

    fun workspaceRepository(): WorkspaceRepository

    fun editorConfig(): EditorManager

    /** The version of the WebView installed on the device. */
    fun ceWebViewProvider(): WebViewVersionProvider

    fun clock(): Clock

    /**
     * The inject overloads fill the injected members of objects that Android creates and that
     * can't take services through a constructor; the overrides further down route each narrower
     * interface's hook to one of them.
     */
    fun inject(evernote: Evernote)

    fun inject(locator: EvernoteServiceLocator)

    fun inject(activity: HomeActivity)

    fun inject(activity: LandingActivity)

    fun inject(activity: PinLockActivity)

    fun inject(fragment: PinLockActivity.FingerprintFragment)

    fun inject(activity: SplitTestPreferenceActivity)

    fun inject(activity: ClaimContactUriBrokerActivity)

    fun inject(fragment: NotebookFragment)

    fun inject(fragment: NoteListFragment)

    fun inject(fragment: SecurityPreferenceFragment)

    fun inject(view: CeWebView)

    fun inject(receiver: AccountAppStartedReceiver)

    // The same services under the names their other callers use.

    fun injectEvernote(evernote: Evernote) = inject(evernote)

    /**
     * features, featureAvailabilityChecker, file, syncEventSender and evernoteGcm return exactly
     * what their accessors return, typed as their callers expect, with FeatureAvailability handed
     * out as a FeatureAvailabilityChecker.
     */
    fun features(): FeatureAvailabilityChecker = featureAvailability()

    fun featureAvailabilityChecker(): FeatureAvailabilityChecker = featureAvailability()

    fun file(): FileStore = fileStore()

    fun syncEventSender(): SyncEventBus = syncEventBus()

    /** The loader of the spaces' dashboard pages (one for the app). */
    fun dashboardLoader(): com.evernote.ui.workspace.detail.WorkspaceDashboardLoader =
        com.evernote.ui.workspace.detail.WorkspaceDashboardLoader.of(this)

    fun evernoteGcm(): EvernoteGCM = evernoteGCM()

    /** The editor settings of the current account. */
    fun editorSettings(): EditorSettings =
        accountComponentBuilder().account(accountManager().getAccount()).build().editorSettings()

    /**
     * Answers PluralFormatterProvider with the formatter that pluralFormatter() gives.
     */
    override fun getFormatter(): PluralFormatter = pluralFormatter()

    /**
     * Answers LogManagerProvider with the log manager that logManager() gives.
     */
    override fun getLogManager(): LogManager = logManager()

    /**
     * These callback overrides each inject the given object, so a screen that knows only its
     * callback interface still gets its members filled.
     */
    override fun onSplitTestActivity(activity: SplitTestPreferenceActivity) = inject(activity)

    override fun onNotebookFragment(frag: NotebookFragment) = inject(frag)

    override fun onNoteListFragment(fragment: NoteListFragment) = inject(fragment)

    override fun onHomeActivity(activity: HomeActivity) = inject(activity)

    /**
     * Both branches call inject, but in the first one Kotlin's smart cast picks the
     * inject(PinLockActivity) overload, so a pin lock screen gets that overload's members filled;
     * any other landing screen goes to inject(LandingActivity).
     */
    override fun onLandingActivityReady(landingActivity: LandingActivity) =
            if (landingActivity is PinLockActivity) inject(landingActivity) else inject(landingActivity)

    /**
     * Property bridges for FirebaseCoordinatorHolder and AccountRegistryHolder. Kotlin lets the
     * property accountRegistry sit beside the function accountRegistry(), and each getter calls
     * its function.
     */
    override val coordinator: FirebaseConfigCoordinator
        get() = firebaseConfigCoordinator()

    override val accountRegistry: AccountRegistry
        get() = accountRegistry()

    /**
     * An AccountAppStartedReceiver passes itself here to have its members injected.
     */
    override fun registerAppStartedReceiver(receiver: AccountAppStartedReceiver) = inject(receiver)

    /** The activity provider that each process's theme receiver is given at process start. */
    override val event: ActivityProvider
        get() = deviceInfo()
}
