/*
 * Supplies app-wide services through the single shared INSTANCE. init must run first. It is
 * synchronized and guarded by a flag, injects this locator from the application component, and
 * builds the purchase client, the foreground sync scheduler and the service binder, which their
 * locate methods return with non-null assertions. The HTTP client is created lazily with
 * double-checked locking on a volatile field, and reloadHttpClient clears it so that the next call
 * builds a fresh one. The remaining locate methods delegate to singletons or constants and keep no
 * state of their own.
 */
package com.evernote.util

import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import android.os.Looper
import activity2.ActivityProvider
import app.analytics.AnalyticsTracker
import com.android.vending.billing.IInAppBillingService
import collect.CollectAvailableHelper
import app.http.BaseHttpClient
import app.props.BuildProperties
import app.provider.uri.SdCardManager
import release.ReleaseType
import com.evernote.AppPreferences
import com.evernote.ApplicationComponent
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.SyncScheduler
import com.evernote.client.gtm.SplitTestManager
import com.evernote.preferences.WorkspaceFlagSource
import com.evernote.preferences.WorkspaceFlags
import component.ComponentLocator

/**
 * Service locator implementation for Evernote
 */
open class EvernoteServiceLocator protected constructor() : AppServices() {

    protected var mPurchaseServiceClient: ENPurchaseServiceClient? = null
    internal var mVisibilityTracker: ActivityProvider? = null
    protected var mServiceBinder: ServiceBinder? = null
    private var mForegroundSyncManager: SyncScheduler? = null

    /**
     * Makes repeated init calls return at once. It is set last, so if an earlier step throws, the
     * flag stays false and a later init runs the whole setup again.
     */
    private var mInited = false
    /**
     * Volatile, so the unlocked first read in locateHttpClient sees a client that another thread
     * published.
     */
    @Volatile
    private var mHttpClient: BaseHttpClient? = null
    internal var mReleaseType: ReleaseType? = null

    @Synchronized
    override fun init() {
        if (mInited) {
            return
        }
        val context = Evernote.getAppContext()
        val evernoteComponent =
            ComponentLocator.find(context, ApplicationComponent::class.java)
        evernoteComponent.inject(this)

        mPurchaseServiceClient = ENPurchaseServiceClient()
        // The scheduler posts to the main looper and takes its time from the UTC system clock.
        mForegroundSyncManager = SyncScheduler(
            HandlerScheduler(Looper.getMainLooper()),
            context,
            java.time.Clock.systemUTC(), PlaceholderUtils()
        )
        mServiceBinder = com.davemorrissey.labs.subscaleview.MindMapUtils()
        mInited = true
    }

    /**
     * Set by init, which runs before any service is located.
     */
    override fun locateENPurchaseServiceClient(): ENPurchaseServiceClient {
        // Throws NullPointerException if init has not run yet.
        return mPurchaseServiceClient!!
    }

    override fun locateEvernoteProcess(): AppProcess {
        // Falls back to MAIN when no current process has been recorded.
        return AppProcess.current ?: AppProcess.MAIN
    }

    override fun locateForegroundSyncManager(): SyncScheduler {
        // Like the purchase client, this is assigned only in init, so calling it earlier throws.
        return mForegroundSyncManager!!
    }

    override fun locateGoogleAnalytics(context: Context): AnalyticsTracker? {
        return AnalyticsTracker
    }

    override fun locateGoogleInAppBillingService(binder: IBinder): IInAppBillingService {
        return IInAppBillingService.Stub.asInterface(binder)
    }

    override fun locateHttpClient(): BaseHttpClient {
        // The first check takes no lock; the lock is taken only while no client exists.
        var client = mHttpClient
        if (client == null) {
            synchronized(this) {
                // Re-read under the lock, because another thread may have created the client since
                // the first check; without this, a second client would replace the first.
                client = mHttpClient
                if (client == null) {
                    client = BaseHttpClient()
                    mHttpClient = client
                }
            }
        }
        // The client is held in a local, so a concurrent reloadHttpClient clearing the field
        // does not affect the value returned here.
        return client!!
    }

    override fun locatePreferences(): SharedPreferences {
        return AppPreferences.getDefaultPreferences()
    }

    override fun locatePreferencesHelper(): WorkspaceFlagSource {
        return WorkspaceFlags
    }

    override fun locateCollectAvailableHelper(): CollectAvailableHelper? {
        return null
    }

    override fun locateReleaseProperties(): BuildProperties {
        return BuildProperties.getInstance(Evernote.getAppContext())
    }

    override fun locateSplitTesting(): SplitTestManager {
        return SplitTestManager.getInstance()
    }

    override fun locateTestPreferences(): SharedPreferences {
        return AppPreferences.getTestPreferences()
    }

    override fun locateVisibilityTracker(): ActivityProvider? {
        // Null until something assigns this internal field; init never sets it.
        return mVisibilityTracker
    }

    fun reloadHttpClient() {
        // Clears the cached client without locking. The next locateHttpClient call builds a new
        // one, while callers that already hold the old client keep using it.
        mHttpClient = null
    }

    override fun locateSDCardManager(context: Context): SdCardManager {
        return SdCardManager.getInstance(context)
    }


    override fun locateServiceBinder(): ServiceBinder? {
        return mServiceBinder
    }

    companion object {
        /**
         * JvmField exposes INSTANCE to Java as a static field. Constructing it does not call init.
         */
        @JvmField
        val INSTANCE = EvernoteServiceLocator()
    }

}
