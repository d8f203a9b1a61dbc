package com.obnevio.subapp

import android.app.Activity
import android.net.Uri
import com.evernote.Evernote
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.Global
import com.obnevio.subapp.model.SubAppInfo
import app.subapp.SubAppRouter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import logging.Logger2
import routing.DeepLinkRouter
import routing.UriRouter
import java.util.concurrent.TimeUnit

/**
 * 子程序: [SubAppRouter]
 */
object SubAppManager {

    private val subAppInfoMap = HashMap<String, SubAppInfo>()

    private val routerMap = HashMap<String, UriRouter>()

    private val router = lazy { SubAppRouter() }

    /** 需要路由的[android.net.Uri] */
    private var pendingUri: Uri? = null

    init {
        // The other sub apps open this app's task lists.
        for (info in SubAppInfo.values()) {
            if (info.packageName != Evernote.getAppContext().packageName) {
                register("obnevio://todoLists", info, DeepLinkRouter())
            }
        }
    }

    /**
     * 根据 Uri 在应用栈找到对应的 [SubAppInfo]
     * 路由Uri到[SubAppRouter]
     *
     * @param uri [Uri]
     */
    private fun routeUri(uri: Uri) {
        var scheme = ""
        //先根据 scheme/host/path/source 从 subAppInfoMap 得到应用栈中以注册的 Uri key
        subAppInfoMap.keys.forEach {
            if (it == uri.scheme + "://" + uri.host + uri.path + "_" + uri.getQueryParameter("source")) {
                scheme = it
                return@forEach
            }
        }
        //得到 key 后，去 routerMap 和 subAppInfoMap 请求数据
        val router = routerMap[scheme]
        val subAppInfo = subAppInfoMap[scheme]
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "app_router" + "router:$router router class:${router?.javaClass}")
        }
        //路由子程序 Uri 到 SubAppRouter
        if (this@SubAppManager.router.value.handleUri(uri, subAppInfo)) {
            pendingUri = uri
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "app_router" + "router be intercept and return!")
            }
            return
        }
        router?.route(uri, subAppInfo)
        if (subAppInfo?.canBackSubApp == true) {
        }
    }

    /**
     * Registers [router] for the links [uri] (scheme://host/path, no query) that the sub app [info]
     * opens this app with; such a link names the sub app in its "source" parameter.
     */
    fun register(uri: String, info: SubAppInfo, router: UriRouter) {
        subAppInfoMap[uri + "_" + info.source] = info
        routerMap[uri + "_" + info.source] = router
    }

    /** Whether [uri] is a link that a registered sub app opens this app with. */
    fun isSubAppUri(uri: Uri): Boolean {
        return routerMap.containsKey(uri.scheme + "://" + uri.host + uri.path + "_" + uri.getQueryParameter("source"))
    }

    /**
     * Routes a sub app's link: held until the user is signed in, refused for another account,
     * else opened by its router.
     */
    fun route(uri: Uri) {
        routeUri(uri)
    }

    /**
     * 是否存在待路由的Uri
     * @return [Boolean] 是否存在有效Uri
     */
    private fun hasPendingUri(): Boolean {
        return pendingUri != null
    }

    /** 前台Activity可用时回调，否则重试 */
    private class LaunchRetryConsumer(private val retryCount: Int, private val callback: LaunchCallback) : Consumer<Long> {
        @Throws(Exception::class)
        override fun accept(t: Long) {
            val visibility = Global.visibility()
            val activity = visibility?.activity
            if (activity == null || activity is LandingActivityV7) {
                if (retryCount < 5) {
                    scheduleLaunch(retryCount + 1, callback)
                }

            } else {
                callback.onLaunch(activity)
            }
        }
    }

    /**
     * 该函数为实际任务
     *
     * 500ms后检查前台Activity
     * 若不存在或为[LandingActivityV7]，则再次调起该任务（最多重试到第5次）
     *
     * @param retryCount [Int] 重试次数
     * @param callback [LaunchCallback] 回调
     */
    private fun scheduleLaunch(retryCount: Int, callback: LaunchCallback) {
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(LaunchRetryConsumer(retryCount, callback),
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * [scheduleLaunch]
     *
     * @param callback [LaunchCallback] 回调
     */
    fun launch(callback: LaunchCallback) {
        scheduleLaunch(0, callback)
    }

    /**
     * 返回 [pendingUri]
     *
     * @return [Uri] 需要路由的 [pendingUri], 可能为空
     */
    fun getPendingUri(): Uri? {
        return pendingUri
    }

    /** 延时路由 [pendingUri] 的任务 */
    private object ResumeConsumer : Consumer<Long> {
        @Throws(Exception::class)
        override fun accept(t: Long) {
            if (hasPendingUri()) {
                val pendingUri = getPendingUri()!!
                clearPendingUriAfter(0)
                routeUri(pendingUri)
            }
        }
    }

    /**
     * [SubAppRouter]被拦截时，尝试再次处理Uri
     *
     */
    fun routePendingUri() {
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(ResumeConsumer,
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /** 清除[pendingUri]的任务 */
    private object ClearUriConsumer : Consumer<Long> {
        @Throws(Exception::class)
        override fun accept(t: Long) {
            resetPendingUri(null)
        }
    }

    /**
     * 清除 [pendingUri]
     *
     * @param delay 延时时间
     */
    fun clearPendingUriAfter(delay: Long) {
        if (delay > 0) {
            Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(ClearUriConsumer,
                            Functions.ON_ERROR_MISSING,
                            Functions.EMPTY_ACTION, Functions.emptyConsumer())
        } else {
            resetPendingUri(null)
        }
    }

    /** 清除 [pendingUri] */
    fun resetPendingUri(uri: Uri?) {
        pendingUri = null
    }

    /** 启动子程序回调 */
    interface LaunchCallback {
        fun onLaunch(activity: Activity)
    }
}
