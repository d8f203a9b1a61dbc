package com.obnevio.task

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import logging.Logger2

object MarketLauncher {

    /**
     * 跳转到应用商店的详情页
     * @param context Context
     * @param pkgName 包名
     */
    @JvmStatic
    fun openMarketDetail(context: Context, pkgName: String?) {
        try {
            val uri = Uri.parse("market://details?id=$pkgName")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
                // NEW_TASK lets the start work from a non-activity context, such as the
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Only the package half of the pair is used, so the store's own intent filters choose
            // the activity. If no listed store is installed, the intent stays unpinned and any
            // market handler may take it.
            resolveMarketComponent(context)?.let { (pkg, _) ->
                intent.setPackage(pkg)
            }
            // Lists the activities that can handle the intent, which may be pinned to a store; a
            // non-empty list means some store can show the page.
            val list = context.packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES)
            if (list.size > 0) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "手机型号：${Build.BRAND}")
                }
                // Samsung devices bypass the built intent and open the Samsung store with this
                // app's package name rather than pkgName.
                if ("SAMSUNG".equals(Build.BRAND, ignoreCase = true)) {
                    openSamsungAppsDetail(context)
                } else {
                    context.startActivity(intent)
                }
            } else {
                // 没有应用商店时改用网页地址
                if (intent.resolveActivity(Evernote.getEvernoteApplicationContext().packageManager) == null) {
                    // Any package set above still applies, so when a store was found the web
                    // address is resolved only within that store.
                    intent.data = Uri.parse("https://www.notes.example/")
                }
                // Resolution is checked again after the URI swap, so startActivity is called only
                // when some activity can take the intent.
                if (intent.resolveActivity(Evernote.getEvernoteApplicationContext().packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    ToastUtils.showText("没有安装应用商店", Toast.LENGTH_LONG)
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while querying or starting is printed and reported with the
            // same no-store toast.
            e.printStackTrace()
            ToastUtils.showText("没有安装应用商店", Toast.LENGTH_LONG)
        }
    }

    /**
     * 跳转到三星应用商店
     * @param context Context
     */
    private fun openSamsungAppsDetail(context: Context) {
        // Builds an explicit intent to the Samsung store's main activity, carrying a web-style
        // detail URL for this app's own package.
        val uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=${context.packageName}")
        val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main")
            data = uri
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // A start failure, such as the store not being installed, is only printed, and no
            // toast is shown.
            e.printStackTrace()
        }
    }

    /**
     * 解析包名和类名
     * @param context Context
     * @return 已安装应用商店的包名和类名，没有时为 null
     */
    private fun resolveMarketComponent(context: Context): Array<String?>? {
        // Checks a fixed list of store packages in order and keeps only the first one installed,
        // so earlier entries win when several are present; slot 0 holds the package and slot 1 the
        // class.
        val component = arrayOfNulls<String>(2)
        if (isPackageInstalled(context, "com.xiaomi.market")) {
            component[0] = "com.xiaomi.market"
            component[1] = "com.xiaomi.market.ui.AppDetailActivity"
        } else if (isPackageInstalled(context, "com.bbk.appstore")) {
            component[0] = "com.bbk.appstore"
            component[1] = "com.bbk.appstore.ui.AppStoreTabActivity"
        } else if (isPackageInstalled(context, "com.oppo.market")) {
            component[0] = "com.oppo.market"
            component[1] = "a.a.a.aoz"
        } else if (isPackageInstalled(context, "com.huawei.appmarket")) {
            component[0] = "com.huawei.appmarket"
            component[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity"
        } else if (isPackageInstalled(context, "zte.com.market")) {
            component[0] = "zte.com.market"
            component[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity"
        } else if (isPackageInstalled(context, "com.coolapk.market")) {
            component[0] = "com.coolapk.market"
            component[1] = "com.coolapk.market.activity.AppViewActivity"
        } else if (isPackageInstalled(context, "com.qihoo.appstore")) {
            component[0] = "com.qihoo.appstore"
            component[1] = "com.qihoo.appstore.distribute.SearchDistributionActivity"
        } else if (isPackageInstalled(context, "com.meizu.mstore")) {
            component[0] = "com.meizu.mstore"
            component[1] = "com.meizu.flyme.appcenter.activitys.AppMainActivity"
        } else if (isPackageInstalled(context, "com.tencent.android.qqdownloader")) {
            component[0] = "com.tencent.android.qqdownloader"
            component[1] = "com.tencent.pangu.link.LinkProxyActivity"
        } else if (isPackageInstalled(context, "com.pp.assistant")) {
            component[0] = "com.pp.assistant"
            component[1] = "com.pp.assistant.activity.MainActivity"
        } else if (isPackageInstalled(context, "com.wandoujia.phoenix2")) {
            component[0] = "com.wandoujia.phoenix2"
            component[1] = "com.pp.assistant.activity.PPMainActivity"
        } else if (isPackageInstalled(context, "com.UCMobile")) {
            component[0] = "com.UCMobile"
            component[1] = "com.pp.assistant.activity.PPMainActivity"
        } else if (isPackageInstalled(context, "com.sec.android.app.samsungapps")) {
            component[0] = "com.sec.android.app.samsungapps"
            component[1] = "com.sec.android.app.samsungapps.Main"
        }
        // An empty first slot means no listed store matched, so callers get null rather than an
        // array of nulls.
        if (TextUtils.isEmpty(component[0])) {
            return null
        }
        return component
    }

    // 设备是否已安装应用
    private fun isPackageInstalled(context: Context, pkg: String): Boolean {
        val packageManager = context.packageManager
        // The package counts as installed when the query returns at least one activity for an
        // intent that names only this package.
        val resolveIntent = Intent().setPackage(pkg)
        val resolveInfo = packageManager.queryIntentActivities(resolveIntent, PackageManager.GET_INTENT_FILTERS)
        return resolveInfo.size >= 1
    }
}
