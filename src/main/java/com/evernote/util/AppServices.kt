/*
 * Acts as a process-wide service locator with two sources: subclasses implement the abstract
 * locate methods, and the companion's static accessors forward to the current implementation held
 * in INSTANCE, while clock, file, tracker, accounts and similar services come instead from an
 * ApplicationComponent that is looked up once and cached. set() installs an implementation and
 * runs its init() under the class lock; get() installs the default locator the first time it finds
 * none, so the first locate call fixes the implementation unless set() ran earlier. Both lazy
 * paths use double-checked locking on AppServices::class.java, and resetComponent() drops only the
 * cached component, never INSTANCE.
 */
package com.evernote.util

import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import com.android.vending.billing.IInAppBillingService
import collect.CollectAvailableHelper
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.Account
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventBus
import com.evernote.client.SyncScheduler
import com.evernote.client.gtm.SplitTestManager
import com.evernote.client.tracker.Tracker
import com.evernote.preferences.WorkspaceFlagSource
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import component.ComponentLocator
import app.http.BaseHttpClient
import logging.Logger2
import com.evernote.android.arch.appstart.AppProcess
import app.props.BuildProperties
import app.provider.uri.SdCardManager
import app.util2.Clock
import activity2.ActivityProvider
import java.util.concurrent.atomic.AtomicReference

/**
 * 一些在整个项目都可能使用的全局单例对象
 */
abstract class AppServices {
    /**
     * set() calls this right after storing the instance and while holding the class lock, so the
     * implementation is already installed when it runs.
     */
    abstract fun init()

    abstract fun locateReleaseProperties(): BuildProperties?

    abstract fun locatePreferences(): SharedPreferences?

    abstract fun locateServiceBinder(): ServiceBinder?

    abstract fun locatePreferencesHelper(): WorkspaceFlagSource?

    abstract fun locateTestPreferences(): SharedPreferences?

    abstract fun locateCollectAvailableHelper(): CollectAvailableHelper?

    abstract fun locateHttpClient(): BaseHttpClient?

    abstract fun locateVisibilityTracker(): ActivityProvider?

    abstract fun locateForegroundSyncManager(): SyncScheduler

    abstract fun locateENPurchaseServiceClient(): ENPurchaseServiceClient

    abstract fun locateEvernoteProcess(): AppProcess

    abstract fun locateGoogleInAppBillingService(binder: IBinder): IInAppBillingService

    abstract fun locateSplitTesting(): SplitTestManager

    abstract fun locateGoogleAnalytics(context: Context): AnalyticsTracker?

    abstract fun locateSDCardManager(context: Context): SdCardManager?

    companion object {
        // Current implementation. It is filled by set(), or by get() with the app's
        // EvernoteServiceLocator when nothing was set first.
        private val INSTANCE = AtomicReference<AppServices>()

        // Volatile so the unlocked first read in getAppComponent() sees a component written under
        // the lock by another thread; null means not yet looked up, or cleared by
        // resetComponent().
        @Volatile
        private var appComponent: ApplicationComponent? = null

        // Double-checked lazy lookup: the fast path reads the volatile field without locking, and
        // only a thread that still finds null inside the lock calls ComponentLocator.find, so
        // concurrent first callers share one lookup.
        private fun getAppComponent(): ApplicationComponent {
            var component = appComponent
            if (component == null) {
                synchronized(AppServices::class.java) {
                    component = appComponent
                    if (component == null) {
                        component = ComponentLocator.find(Evernote.getAppContext(), ApplicationComponent::class.java)
                        appComponent = component
                    }
                }
            }
            // The !! throws NullPointerException if the lookup left the component null; nothing is
            // cached then, so the next call looks up again.
            return component!!
        }

        @JvmStatic
        fun purchaseClient(): ENPurchaseServiceClient {
            return get().locateENPurchaseServiceClient()
        }

        @JvmStatic
        fun googleInAppBillingService(binder: IBinder): IInAppBillingService {
            return get().locateGoogleInAppBillingService(binder)
        }

        @JvmStatic
        fun clock(): Clock {
            return getAppComponent().clock()
        }

        @JvmStatic
        fun file(): FileStore {
            return getAppComponent().file()
        }

        @JvmStatic
        fun tracker(): Tracker {
            return getAppComponent().tracker()
        }

        @JvmStatic
        fun cookieUtil(): AuthCookies {
            return getAppComponent().cookieUtil()
        }

        @JvmStatic
        fun dashboardLoader(): WorkspaceDashboardLoader? {
            return getAppComponent().dashboardLoader()
        }

        @JvmStatic
        fun syncEventSender(): SyncEventBus {
            return getAppComponent().syncEventSender()
        }

        @JvmStatic
        fun features(): FeatureAvailabilityChecker {
            return getAppComponent().features()
        }

        @JvmStatic
        fun accountManager(): AccountManager {
            return getAppComponent().accountManager()
        }

        // Goes through accountManager(), so it depends on the cached component rather than on the
        // INSTANCE implementation.
        @JvmStatic
        fun defaultAccount(): Account {
            return accountManager().account
        }

        // The next component accessor repeats the lookup, while the implementation in INSTANCE
        // stays in place.
        @VisibleForTesting
        @JvmStatic
        fun resetComponent() {
            appComponent = null
        }

        // Replaces any earlier implementation; INSTANCE is written before init() runs, so a thread
        // on get()'s unlocked fast path can receive the instance while init() is still in
        // progress.
        @JvmStatic
        fun set(appServices: AppServices) {
            synchronized(AppServices::class.java) {
                INSTANCE.set(appServices)
                appServices.init()
            }
        }

        // The monitor is reentrant, so calling set() inside this synchronized block takes the same
        // lock again without deadlocking; the inner re-read keeps a concurrent set() from being
        // overwritten by the default.
        @JvmStatic
        fun get(): AppServices {
            var result = INSTANCE.get()
            if (result == null) {
                synchronized(AppServices::class.java) {
                    result = INSTANCE.get()
                    if (result == null) {
                        Logger2.log("[Evernote] release type = public")
                        // Used only when nothing was set before the first get().
                        result = EvernoteServiceLocator.INSTANCE
                        set(result!!)
                    }
                }
            }
            return result!!
        }

        // These accessors pass through the nullability of their locate methods, so callers must
        // handle null wherever the return type allows it.
        @JvmStatic
        fun prefs(): WorkspaceFlagSource? {
            return get().locatePreferencesHelper()
        }

        @JvmStatic
        fun testPrefs(): SharedPreferences? {
            return get().locateTestPreferences()
        }

        @JvmStatic
        fun collectAvailableHelper(): CollectAvailableHelper? {
            return get().locateCollectAvailableHelper()
        }

        @JvmStatic
        fun httpClient(): BaseHttpClient? {
            return get().locateHttpClient()
        }

        @JvmStatic
        fun releaseProperties(): BuildProperties? {
            return get().locateReleaseProperties()
        }

        @JvmStatic
        fun visibility(): ActivityProvider? {
            return get().locateVisibilityTracker()
        }

        @JvmStatic
        fun foregroundSync(): SyncScheduler {
            return get().locateForegroundSyncManager()
        }

        @JvmStatic
        fun evernoteProcess(): AppProcess {
            return get().locateEvernoteProcess()
        }

        @JvmStatic
        fun googleAnalytics(context: Context): AnalyticsTracker? {
            return get().locateGoogleAnalytics(context)
        }

        @JvmStatic
        fun serviceBinder(): ServiceBinder? {
            return get().locateServiceBinder()
        }

        @JvmStatic
        fun splitTest(): SplitTestManager {
            return get().locateSplitTesting()
        }

        @JvmStatic
        fun sdCardManager(context: Context): SdCardManager? {
            return get().locateSDCardManager(context)
        }
    }
}
