package com.evernote.util

import android.content.Context
import android.os.IBinder

/**
 * The app-wide service locator as its callers name it: each accessor reads the [AppServices] in force, with the
 * types that [AppServices] gives.
 */
object Global2 {

    @JvmStatic
    fun accountManager() = AppServices.accountManager()

    @JvmStatic
    fun defaultAccount() = AppServices.defaultAccount()

    @JvmStatic
    fun features() = AppServices.features()

    @JvmStatic
    fun file() = AppServices.file()

    @JvmStatic
    fun tracker() = AppServices.tracker()

    @JvmStatic
    fun clock() = AppServices.clock()

    @JvmStatic
    fun cookieUtil() = AppServices.cookieUtil()

    @JvmStatic
    fun dashboardLoader() = AppServices.dashboardLoader()

    @JvmStatic
    fun syncEventSender() = AppServices.syncEventSender()

    @JvmStatic
    fun purchaseClient() = AppServices.purchaseClient()

    /**
     * The binder is handed straight to AppServices, which decides how it is wrapped.
     */
    @JvmStatic
    fun googleInAppBillingService(binder: IBinder) = AppServices.googleInAppBillingService(binder)

    @JvmStatic
    fun prefs() = AppServices.prefs()

    @JvmStatic
    fun testPrefs() = AppServices.testPrefs()

    @JvmStatic
    fun collectAvailableHelper() = AppServices.collectAvailableHelper()

    @JvmStatic
    fun httpClient() = AppServices.httpClient()

    @JvmStatic
    fun releaseProperties() = AppServices.releaseProperties()

    @JvmStatic
    fun visibility() = AppServices.visibility()

    @JvmStatic
    fun foregroundSync() = AppServices.foregroundSync()

    @JvmStatic
    fun evernoteProcess() = AppServices.evernoteProcess()

    /**
     * No caching here: each call asks AppServices again with the given context.
     */
    @JvmStatic
    fun googleAnalytics(context: Context) = AppServices.googleAnalytics(context)

    @JvmStatic
    fun serviceBinder() = AppServices.serviceBinder()

    @JvmStatic
    fun splitTest() = AppServices.splitTest()

    /**
     * The context is forwarded as is; whether a manager is reused is up to AppServices.
     */
    @JvmStatic
    fun sdCardManager(context: Context) = AppServices.sdCardManager(context)
}
