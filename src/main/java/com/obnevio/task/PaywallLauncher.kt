package com.obnevio.task

import android.content.Intent
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.log2.LogRouter
import com.evernote.Evernote
import com.evernote.util.Global
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object PaywallLauncher {

    @JvmStatic
    fun buildPaywallIntent(offerCode: String): Intent {
        val intent = Intent()
        if (isPackageInstalled("com.obnevio")) {
            val versionCode = getVersionCode("com.obnevio")
            if (LogRouter.isLoggable(Log.INFO, null)) {
                LogRouter.log(Log.INFO, null, null, "launchYXBj versionCode=$versionCode")
            }
            // Below this version code the deep link is not built, and the store page is configured
            // instead.
            if (versionCode >= 2022927) {
                // Account lookup and URL building are not wrapped in a try here, so any exception
                // reaches the caller, unlike in openPaywall.
                val accountInfo = Global.accountManager().account
                val uid = accountInfo.userId.toString()
                val targetUrl = "obnevio://everapp/paywall?uid=${md5Hex(uid)}&offer_code=$offerCode&source=evertask"
                val uri = Uri.parse(targetUrl)
                intent.apply {
                    action = Intent.ACTION_VIEW
                    data = uri
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            } else {
                // 跳转到应用商店页面
                configureMarketIntent("com.obnevio", intent)
            }
        } else {
            // 跳转到应用商店页面
            configureMarketIntent("com.obnevio", intent)
        }
        return intent
    }

    @JvmStatic
    fun openPaywall(activity: Activity, offerCode: String) {
        if (isPackageInstalled("com.obnevio")) {
            val versionCode = getVersionCode("com.obnevio")
            if (LogRouter.isLoggable(Log.INFO, null)) {
                LogRouter.log(Log.INFO, null, null, "launchYXBj versionCode=$versionCode")
            }
            if (versionCode >= 2022927) {
                // Any failure, such as no activity handling the deep link or the account lookup
                // throwing, falls back to the store page.
                try {
                    val accountInfo = Global.accountManager().account
                    val uid = accountInfo.userId.toString()
                    val targetUrl = "obnevio://everapp/paywall?uid=${md5Hex(uid)}&offer_code=$offerCode&source=evertask"
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(targetUrl)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 跳转到应用商店页面
                    MarketLauncher.openMarketDetail(activity, "com.obnevio")
                }
            } else {
                // 跳转到应用商店页面
                MarketLauncher.openMarketDetail(activity, "com.obnevio")
            }
        } else {
            // 跳转到应用商店页面
            MarketLauncher.openMarketDetail(activity, "com.obnevio")
        }
    }

    @JvmStatic
    private fun isPackageInstalled(packageName: String) = try {
        Evernote.getEvernoteApplication().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    // 获取应用版本号
    @JvmStatic
    private fun getVersionCode(packageName: String): Long {
        // Called only after isPackageInstalled returned true, because getPackageInfo throws for a
        // missing package. From Android P the long version code is read; older releases widen the
        // int versionCode.
        return Evernote.getEvernoteApplication().packageManager.getPackageInfo(packageName, 0).run {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> longVersionCode
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> longVersionCode
                else -> versionCode.toLong()
            }
        }
    }

    @JvmStatic
    private fun configureMarketIntent(packageName: String, intent: Intent) {
        val playStoreUri = Uri.parse("market://details?id=$packageName")
        intent.apply {
            action = Intent.ACTION_VIEW
            data = playStoreUri
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // When no installed app resolves the market URI, only the data is swapped for the web
        // link; the action and flags stay.
        if (intent.resolveActivity(Evernote.getEvernoteApplicationContext().packageManager) == null) {
            // 没有能打开应用商店链接的应用时，跳转到 Web 端链接
            intent.data = Uri.parse("https://www.notes.example/")
        }
    }

    @JvmStatic
    fun md5Hex(string: String): String {
        // Null or empty input returns an empty string without hashing, as does a missing MD5
        // provider.
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        try {
            val hash = MessageDigest.getInstance("MD5").digest(string.toByteArray())
            val hex = StringBuilder(hash.size * 2)
            hash.forEach {
                // Masking with 0xFF turns the signed byte into 0..255, and values below 0x10 get a
                // leading zero so each byte gives two digits. For example, byte -1 becomes 255 and
                // "ff", and byte 10 becomes "0a", so the 16-byte digest yields 32 hex characters.
                var b = it.toInt() and 0xFF
                if (b < 0x10) hex.append('0')
                hex.append(Integer.toHexString(b))
            }
            return hex.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}
