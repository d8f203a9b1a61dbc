/*
 * Every accessor here is a @JvmStatic pass-through to the accessor of the same name on Global2,
 * which forwards in turn to AppServices. A call through Global therefore takes two hops and
 * returns whatever AppServices holds at that moment. Each return type is inferred from Global2, so
 * it changes when Global2's does. @JvmStatic lets Java code call Global.file() directly instead of
 * going through Global.INSTANCE. A new accessor has to exist on Global2 before it can be added
 * here.
 */
package com.evernote.util

import android.content.Context
import android.os.IBinder

/**
 * The service locator under its older name: the same accessors as [Global2].
 */
object Global {

    @JvmStatic
    fun accountManager() = Global2.accountManager()

    @JvmStatic
    fun defaultAccount() = Global2.defaultAccount()

    @JvmStatic
    fun features() = Global2.features()

    @JvmStatic
    fun file() = Global2.file()

    @JvmStatic
    fun tracker() = Global2.tracker()

    @JvmStatic
    fun clock() = Global2.clock()

    @JvmStatic
    fun cookieUtil() = Global2.cookieUtil()

    @JvmStatic
    fun dashboardLoader() = Global2.dashboardLoader()

    @JvmStatic
    fun syncEventSender() = Global2.syncEventSender()

    @JvmStatic
    fun purchaseClient() = Global2.purchaseClient()

    /**
     * The binder is passed on untouched; what it becomes is decided in AppServices.
     */
    @JvmStatic
    fun googleInAppBillingService(binder: IBinder) = Global2.googleInAppBillingService(binder)

    @JvmStatic
    fun prefs() = Global2.prefs()

    @JvmStatic
    fun testPrefs() = Global2.testPrefs()

    @JvmStatic
    fun collectAvailableHelper() = Global2.collectAvailableHelper()

    @JvmStatic
    fun httpClient() = Global2.httpClient()

    @JvmStatic
    fun releaseProperties() = Global2.releaseProperties()

    @JvmStatic
    fun visibility() = Global2.visibility()

    @JvmStatic
    fun foregroundSync() = Global2.foregroundSync()

    @JvmStatic
    fun evernoteProcess() = Global2.evernoteProcess()

    /**
     * The context only travels through to AppServices; Global keeps nothing between calls.
     */
    @JvmStatic
    fun googleAnalytics(context: Context) = Global2.googleAnalytics(context)

    @JvmStatic
    fun serviceBinder() = Global2.serviceBinder()

    @JvmStatic
    fun splitTest() = Global2.splitTest()

    @JvmStatic
    fun sdCardManager(context: Context) = Global2.sdCardManager(context)
}
