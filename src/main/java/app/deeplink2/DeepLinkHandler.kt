/*
 * Handles the openWithBoots7rap custom-scheme link. It logs the current account out, relaunches
 * the app's launch activity, and half a second later reads a Base64 serviceUrl query parameter. If
 * that URL differs from the stored override, it logs out again when signed in and may poll every
 * 300 ms until the landing screen is on top. It then queues a bootstrap-info request to the
 * background service. The delayed steps run on the main looper.
 */
package app.deeplink2

import ads.SplashPresenter
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Base64
import androidx.annotation.RequiresApi
import app.log2.LogRouter
import app.util.ViewAndStringUtils
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.BootstrapManager
import com.evernote.client.EvernoteService
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.Global2
import com.evernote.util.ToastUtils
import io.reactivex.internal.functions.Functions
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 处理DeepLink
 */
object DeepLinkHandler {

    @RequiresApi(3)
    fun handleDeepLink(uri: Uri) {
        val data = uri.toString()
        if (data.startsWith("obnevio://openWithBoots7rap")) {
            logOut()
            SplashPresenter.loadingFlag = true
            val context = Evernote.getAppContext()
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            context.startActivity(launchIntent)
            // Processing is deferred 500 ms on the main thread, after the relaunch has been
            // requested.
            Handler(Looper.getMainLooper()).postDelayed(DeepLinkRunnable(uri), 500)
        }
    }

    private class DeepLinkRunnable(val uri: Uri) : Runnable {
        override fun run() {
            processBootstrapUri(uri)
            // Runs after processBootstrapUri returns, including after its early return for an
            // unchanged URL, with whatever account the manager holds by then.
            Evernote.onDeepLink(Global2.accountManager().account)
        }
    }


    private fun processBootstrapUri(uri: Uri) {
        val url = uri.toString()
        if (url.startsWith("obnevio://openWithBoots7rap")) {
            try {
                // A missing or malformed parameter throws here and is handled by the catch below,
                // which shows a toast.
                val serverUrl = Base64.decode(uri.getQueryParameter("serviceUrl"), Base64.NO_WRAP)
                var string = String(serverUrl)
                // An empty decoded value falls back to the fixed default server address.
                if (TextUtils.isEmpty(string)) {
                    string = "https://server.example"
                }
                // A missing stored override compares as an empty string.
                val oldServiceUrl = BootstrapManager.loadOverrides().chinaServerUrl ?: ""

                if (LogRouter.isLoggable(Log.INFO, null)) {
                    LogRouter.log(Log.INFO, null, null, "handleBoots7rapDeeplink oldServiceUrl=$oldServiceUrl,serverUrl from deeplink=$string")
                }
                // 只有新老服务地址不一致，才去修改。
                if (string == oldServiceUrl) {
                    // Equal URLs end processing here, with no log-out and no broadcast.
                    return
                }
                // When signed in, it logs out and starts the retry chain. The immediate landing
                // check below still runs, so a request can be queued both now and later from the
                // chain.
                if (Global2.accountManager().isLoggedIn()) {
                    logOut()
                    scheduleRetry(string, 0)
                }

                if (isLandingActivityShown()) {
                    broadcastBootstrapInfo(string)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showText("验证失败", 1)
            }
        }
    }

    private fun isLandingActivityShown(): Boolean {
        // A null visibility result makes this false.
        val topActivity = Global2.visibility()?.activity
        return topActivity is LandingActivityV7
    }

    private fun logOut() {
        // The log-out is queued only when an account is available.
        if (ViewAndStringUtils.isAccountAvailable("Global.accountManager()")) {
            val intent = Intent()
            intent.action = "com.obnevio.action.LOG_OUT"
            Global2.accountManager().putAccountExtra(intent, Global2.accountManager().account)
            EvernoteJobIntentService.enqueue(EvernoteService::class.java, intent)
        }
    }

    private class RetryCallback<T>(val count: Int, val url: String) : Consumer<T> {
        override fun accept(t: T) {
            // Each callback carries its own attempt number. Counts 0 through 5 give at most six
            // checks, 300 ms apart, and after the last one it stops without notice.
            val count = count
            if (isLandingActivityShown()) {
                broadcastBootstrapInfo(url)
            } else {
                if (count < 5) {
                    scheduleRetry(url, count + 1)
                }
            }
        }
    }

    private fun scheduleRetry(url: String, count: Int) {
        // Each attempt is a new one-shot timer on the main thread. Errors go to
        // Functions.ON_ERROR_MISSING, which hands them to RxJavaPlugins.
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(RetryCallback(count, url), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    private fun broadcastBootstrapInfo(url: String) {
        val bootStrapJson = """
            {
            "china":"$url",
            "intl":"$url"
            
            }
            """.trimIndent()
        // The queued intent carries only the action.
        val intent = Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO")
        EvernoteJobIntentService.enqueue(EvernoteService::class.java, intent)
    }
}
