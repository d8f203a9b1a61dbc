/*
 * Routes incoming deep-link strings and notification URIs. Each handled call sets the splash
 * loading flag, starts the app's launch activity, then schedules a delayed follow-up on the main
 * thread. Profile join-group links reach ProfileJoinTask after 500 ms. Co-space join and apply
 * links reach CoSpaceJoinObserver through a one-second RxJava timer. Any other link shows a
 * generic dialog through ShowSchemeDialogTask when the user is logged in. Notification URIs with
 * the expected prefix reach NotifyDetailTask after 800 ms, and a single shared handler is kept in
 * the companion object.
 */
package app.scheme

import ads.SplashPresenter
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.util.ViewAndStringUtils
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import com.obnevio.profile.dialog.ProfileJoinDialog
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * @Description: SchemeUri跳转处理
 */
open class SchemeUrlHandler : AnkoLogger {


    /**
     * Holds the shared handler; setInstance can replace or clear it, so getInstance may return
     * null.
     */
    companion object {
        private var instance: SchemeUrlHandler? = null

        fun getInstance(): SchemeUrlHandler? {
            return instance
        }

        fun setInstance(handler: SchemeUrlHandler?) {
            instance = handler
        }


        /**
         * Returns the stored handler, creating and storing a new one only when none is held; the
         * non-null assertion relies on that store having just happened.
         */
        fun obtain(): SchemeUrlHandler {
            if (getInstance() == null) {
                synchronized(SchemeUrlHandler::class.java) {
                    setInstance(SchemeUrlHandler())
                }
            }
            return getInstance()!!
        }
    }

    /**
     * 处理schemeUrl
     * @param schemeUrl String
     */
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleSchemeUrl(schemeUrl: String) {
        // The raw URL is logged only when INFO is loggable for this logger tag.
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, schemeUrl)
        }
        //将loading的状态置为true
        SplashPresenter.loadingFlag = true
        //调起启动页
        Evernote.getEvernoteApplicationContext()
                .startActivity(Evernote.getEvernoteApplicationContext().getPackageManager().getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))


        //加入组织的深链，未登录时直接返回
        if (schemeUrl.startsWith("yxbj://profile/joinGroup")) {
            // When the account check fails, the launch activity has already been started, so the
            // user lands on the splash screen with no join dialog.
            if(!ViewAndStringUtils.isAccountAvailable(
                            "Global.accountManager()")){
                return
            }
            //延时0.5s处理加入组织的逻辑
            val handler = Handler(Looper.getMainLooper())
            // The handler is bound to the main looper, so the task runs on the UI thread about 500
            // ms after this call, whichever thread called handleSchemeUrl.
            handler.postDelayed(ProfileJoinTask(schemeUrl),
                    500L)
        } else if (schemeUrl.startsWith("yinxiangbiji://cospace/join") || schemeUrl.startsWith("yinxiangbiji://cospace/apply")) {
             //加入co空间的深链的处理
            Observable.timer( 1L, TimeUnit.SECONDS)         //RxJava延迟1秒钟处理响应的逻辑
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(CoSpaceJoinObserver(schemeUrl))
        } else {
            //处理显示通用的SchemeDialog的逻辑
            try {
                // Any exception from the account lookup or handler creation is caught and logged,
                // and no dialog is shown; Handler() uses the calling thread's looper and throws on
                // a thread without one.
                if (Global.accountManager().isLoggedIn()) {
                    //延时0.5s显示Scheme对话框
                    val handler = Handler()
                    // ShowSchemeDialogTask is a single object, so the same Runnable instance is
                    // posted on every call.
                    handler.postDelayed( ShowSchemeDialogTask, 500L)
                }
            } catch (e: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, e.toString())
                }
            }
        }
    }



    /**
     * 加入组织的任务类
     * @property schemeUrl String
     * @constructor
     */
    internal class ProfileJoinTask(private val  schemeUrl: String) : Runnable {
        /**
         * With no network only a long toast is shown; otherwise the join request starts, and in
         * both cases the deep link is reported with the current account.
         */
        override fun run() {
            //没有网的情况下提示用户
            if (NetworkUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                ToastUtils.showText(Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)
            } else {
                ProfileJoinDialog(schemeUrl).requestSharedNoteAccess()
            }
            Evernote.onDeepLink(Global.accountManager().account)
        }
    }

    /**
     * CoSpace加入的间的监听事件
     * @property schemeUrl String
     * @constructor
     */
    class CoSpaceJoinObserver internal constructor(private val schemeUrl: String) : Observer<Any> {
        /**
         * The timer emits one tick (0L) and then completes, so all the work happens in onComplete;
         * ticks and errors are ignored.
         */
        override fun onNext(value: Any) {

        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onError(e: Throwable) {
        }

        //RxJava延迟用来处理深链的逻辑
        override fun onComplete() {
            // Runs on the main thread because of observeOn; when the account check fails, a short
            // toast is shown and the URL is never parsed.
            if (!ViewAndStringUtils.isAccountAvailable(
                            "Global.accountManager()")) {
                ToastUtils.showShortResource(R.string.co_space_scheme_unloginin_toast)
                return
            }
            Evernote.onDeepLink(Global.accountManager().account)
            // Each value is read only if its name appears anywhere in the raw string, and
            // getQueryParameter still returns null when the parameter itself is absent; e.g.
            // "...?guid=abc&channel=x" gives spaceId "abc", channelCode "x", version and uuid
            // null.
            val uri=Uri.parse(schemeUrl)
            val spaceId = if (uri.toString().contains("guid")) uri.getQueryParameter("guid") else null
            val version = if (uri.toString().contains("timestamp"))uri.getQueryParameter("timestamp") else null
            val uuid = if (uri.toString().contains("key")) uri.getQueryParameter("key") else null
            val channelCode = if (uri.toString().contains("channel")) uri.getQueryParameter("channel") else null
            //SpaceId为空时提示
            if (TextUtils.isEmpty(spaceId)) {
                ToastUtils.showText("SpaceId is null", Toast.LENGTH_LONG)
                return
            }

        }


    }

    /**
     * 处理普通的Scheme跳转逻辑
     */
    internal object ShowSchemeDialogTask : Runnable {
        /**
         * The dialog's only button uses this listener, and the dialog is not cancelable, so
         * pressing it is the only way to close the dialog.
         */
        internal object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        }

        override fun run() {
            // The dialog is built on whichever activity Global.visibility() reports as current
            // when the task runs.
            val activity = Global.visibility()?.activity
            val builder = AlertDialog.Builder(activity)
                    .setPositiveButton(
                            R.string.scheme_dialog_ok, DismissClickListener)
                    .setCancelable(false)
                    .setMessage(R.string.scheme_dialog_content)
            val dialog = builder.create()
            dialog.show()
        }
    }



    /**
     * 处理通知栏的点击事件
     * @param uri Uri
     */
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleNotifyUri(uri: Uri) {
        // URIs without this prefix are ignored entirely, so the splash is not launched for them.
        if (uri.toString().startsWith("xgscheme://com.xg.push/notify_detail")) {
            //将loading的状态置为true
            SplashPresenter.loadingFlag = true
            //调起启动页
            Evernote.getEvernoteApplicationContext()
                .startActivity(Evernote.getEvernoteApplicationContext().getPackageManager().getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))
            val handler = Handler(Looper.getMainLooper())
            // Runs on the main looper about 800 ms after the launch activity is started.
            handler.postDelayed(NotifyDetailTask(uri), 800)
        }
    }

    /**
     * 通知栏点击跳转事件
     */
    internal class NotifyDetailTask(uri: Uri) : Runnable {
        /**
         * Reports the deep link using the account that is current when the task runs.
         */
        override fun run() {
            Evernote.onDeepLink(Global.accountManager().account)
        }
    }

}
