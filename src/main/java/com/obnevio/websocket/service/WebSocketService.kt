/*
 * Runs a background Android service that keeps one OkHttp WebSocket open for the logged-in
 * account. For each incoming message it sends an acknowledgement, stores the message, raises a
 * shared badge count and may show a local notification. connect builds the request and listener,
 * and the listener's callbacks feed handleReceivedMessage. onFailure calls reconnect up to ten
 * times, and retryCount also lengthens the connect timeout. The service registers itself with
 * BadgeNotifier, and its @RxBusSubscribe methods send a WebSocketSendBean or tear the socket down
 * on a WebSocketCloseBean. onCreate must run first, because it creates the HeartBeat that the
 * listener and disconnect dereference with !!.
 */
package com.obnevio.websocket.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.client.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketCoSpaceBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.profile.db.ProfileDatabaseTasks
import eventbus.BadgeNotifier
import flags.NotificationFlags
import app.heartbeat.HeartBeat
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import messaging.SocketClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject
import com.obnevio.task.PaywallLauncher
import app.sharing.SharingManager
import app.websocket.sync.SyncNotificationHandler
import java.util.concurrent.TimeUnit

/**
 * Implements SocketClient through send; AnkoLogger supplies the loggerTag used by every Log call
 * below.
 */
class WebSocketService : Service(), SocketClient, AnkoLogger {

    /**
     * Assigned by each connect call and set to null by clearWebSocket, so send reports failure
     * while it is null.
     */
    private var webSocket: WebSocket? = null
    /**
     * Created in onCreate; start runs on every successful open, and sendHeartBeat runs on failure,
     * close and disconnect.
     */
    private var connectionHandler: HeartBeat? = null

    /**
     * Each connect builds a fresh builder, and failure or disconnect clears it.
     */
    private var clientBuilder: OkHttpClient.Builder? = null
    private var retryCount = 0// 重连计数

    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy when
     * present.
     */
    private var networkReceiver: NetworkChangeReceiver? = null
    private var networkFilter: IntentFilter? = null

    /**
     * Wraps the socket's send in an Observable so the result only reaches the log. A true return
     * emits the message, while a false return or a null socket becomes an IllegalStateException
     * routed to onError. Creation and subscription run synchronously on the caller's thread, and
     * no Disposable is kept.
     */
    override fun send(message: String) {
        Observable.create<String> { emitter ->
            if (webSocket?.send(message) == true) {
                emitter.onNext(message)
                emitter.onComplete()
            } else {
                emitter.onError(IllegalStateException("sendMessageToServer Failed: $message"))
            }
        }.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(value: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    val msg = "sendMessageToServer Success: $message"
                    Log.i(loggerTag, msg)
                }
            }

            override fun onError(e: Throwable) {
                if (Log.isLoggable(loggerTag, Log.WARN)) {
                    Log.w(loggerTag, e.toString())
                }
            }

            override fun onComplete() {}
        })
    }

    /**
     * Returns without opening anything when no account is logged in. Otherwise it picks the
     * endpoint, sets token, userId and deviceId headers, and opens a new socket whose listener
     * holds all receive, failure and close handling; it does not close a socket already held.
     */
    private fun connect() {
        if (!Global.accountManager().isLoggedIn()) {
            return
        }

        // The deviceId header carries the result of md5Hex on the device id, not the raw id.
        val deviceId = PaywallLauncher.md5Hex(NetworkUtils.getDeviceId())
        val serviceUrl = Global.accountManager().account.info().serviceUrl

        // With no bootstrap file a fixed endpoint is used. Otherwise the account's serviceUrl is
        // checked in order for stage substrings, so a URL containing stage-10 takes the fourth
        // branch and an unmatched URL takes the last one.
        val WEBSOCKET_URI = if (BootstrapManager.isBootstrapFileAbsent()) {
            "wss://wss.app.obnevio.com/ws"
        } else {
            when {
                serviceUrl.contains("stage-3") -> "wss://wss.stage-3.obnevio.com/ws"
                serviceUrl.contains("stage-4") -> "wss://wss.stage-4.obnevio.com/ws"
                serviceUrl.contains("stage-8") -> "wss://wss.stage-8.obnevio.com/ws"
                serviceUrl.contains("stage-10") -> "wss://wss.stage-10.obnevio.com/ws"
                serviceUrl.contains("stage-11") -> "wss://wss.stage-11.obnevio.com/ws"
                else -> "wss://wss.stage.obnevio.com/ws"
            }
        }

        val request = Request.Builder()
                .addHeader("token", Global.accountManager().account.info().authToken)
                .addHeader("userId", Global.accountManager().account.userId.toString())
                .addHeader("deviceId", deviceId)
                .url(WEBSOCKET_URI)
                .build()

        clientBuilder = OkHttpClient.Builder().apply {
            // The connect timeout grows by 3 s per retry on a 60 s base: retryCount 0 gives 60000
            // ms and retryCount 10 gives 90000 ms.
            connectTimeout(60 * 1000 + 3 * 1000 * retryCount.toLong(), TimeUnit.MILLISECONDS)
            readTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            writeTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
        }

        // Each connection gets its own client, and OkHttp connects asynchronously and calls this
        // listener on its own thread.
        webSocket = clientBuilder!!.build().newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response?) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    val msg = "onOpen --- $response"
                    Log.i(loggerTag, msg)
                }
                // The heartbeat starts only after the handshake succeeds; the !! throws if
                // onCreate has not created the handler.
                connectionHandler!!.start()

            }

            override fun onMessage(webSocket: WebSocket?, text: String) {
                val tag = loggerTag
                var isLoggable = Log.isLoggable(tag, Log.INFO)
                if (isLoggable) {
                    val msg = "onMessage --- $text"
                    Log.i(tag, msg)
                }
                try {
                    // Unparseable JSON or a null result ends handling silently, before any
                    // acknowledgement and without resetting retryCount.
                    val receiveBean = try {
                        Gson().fromJson(text, WebSocketReceiveBean::class.java)
                    } catch (e: Exception) {
                        null
                    } ?: return
                    // Type "-1" is dropped the same way, with no acknowledgement and no retryCount
                    // reset.
                    if (receiveBean.type == "-1") {
                        return
                    }
                    //收到服务器消息后发送消息给服务器确认是否接收
                    val sendBean = WebSocketSendBean()
                    sendBean.id = receiveBean.id
                    sendBean.type = receiveBean.type
                    // The acknowledgement copies id and type, converts the received data and sets
                    // clientActionType to 0 before sending it through send.
                    sendBean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
                    sendBean.data.clientActionType = 0
                    sendMsgToWebSocketServer(sendBean)

                    // The sync handler sees every acknowledged message, including subtypes 11 and
                    // 12, which stop right after it.
                    SyncNotificationHandler.handleSyncNotification(receiveBean)
                    //子类型为11或12时不做后续处理
                    if (receiveBean.data.subType == 11) {
                        return
                    }
                    if (receiveBean.data.subType == 12) {
                        return
                    }
                    // For type "1", customData is parsed as an integer, and a non-numeric value
                    // leaves type at 0 and only logs. With customData "5", a non-empty shard and
                    // showViewDetail true, the attachment is stored first and
                    // handleReceivedMessage runs from the callback; with customData "abc" it runs
                    // at once.
                    if (receiveBean.type == "1") {
                        var type = 0
                        try {
                            type = Integer.parseInt(receiveBean.data.customData)
                        } catch (e: Exception) {
                            isLoggable = Log.isLoggable(loggerTag, Log.INFO)
                            if (isLoggable) {
                                val msg = e.toString()
                                Log.i(loggerTag, msg)
                            }
                        }

                        if (type != 0 && !TextUtils.isEmpty(receiveBean.data.shard) && receiveBean.data.showViewDetail()) {
                            ProfileDatabaseTasks.addAttachment(receiveBean.data.guid, receiveBean.data.shard, type, object : ProfileDatabaseTasks.FinishCallback {
                                override fun finish() {
                                    handleReceivedMessage(receiveBean)
                                }
                            })
                        } else {
                            handleReceivedMessage(receiveBean)
                        }
                    } else {
                        handleReceivedMessage(receiveBean)
                    }
                } catch (e: Exception) {
                    if (Log.isLoggable(loggerTag, Log.WARN)) {
                        val msg = "onMessage handling failed --- $e --- $text"
                        Log.w(loggerTag, msg)
                    }
                }

                // Any message that gets this far counts as a healthy link, so the next failure
                // starts its reconnect budget and timeout growth from zero.
                retryCount = 0
            }

            // Acts on the service's own webSocket field rather than the parameter. It sends a
            // heartbeat, drops the socket and builder, then reconnects while retryCount is below
            // 10.
            override fun onFailure(webSocket: WebSocket?, t: Throwable, response: Response?) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    val msg = "onFailure --- Throwable:$t --- response:$response"
                    Log.i(tag, msg)
                }
                connectionHandler!!.sendHeartBeat()
                this@WebSocketService.webSocket?.cancel()
                this@WebSocketService.webSocket?.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
                clearWebSocket()
                clearClientBuilder()
                // For example, retryCount 9 becomes 10 and reconnects with a 90000 ms timeout; the
                // next consecutive failure sees 10 and stops reconnecting.
                if (retryCount < 10) {
                    retryCount++
                    reconnect()
                }
            }

            override fun onClosing(webSocket: WebSocket?, code: Int, reason: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    val msg = "onClosing --- $reason"
                    Log.i(loggerTag, msg)
                }
            }

            // A clean close sends a heartbeat and resets retryCount but does not reconnect.
            override fun onClosed(webSocket: WebSocket?, code: Int, reason: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    val msg = "onClosed --- $reason"
                    Log.i(loggerTag, msg)
                }
                connectionHandler!!.sendHeartBeat()
                retryCount = 0
            }

        })

    }

    /**
     * Types other than 1, 2, 4, 5 and 7 are stored unread and counted without further checks. Each
     * stored message posts an empty-notification event and then a badge event.
     */
    private fun handleReceivedMessage(receiveBean: WebSocketReceiveBean) {
        if (receiveBean.type != "1" && receiveBean.type != "2" && receiveBean.type != "4" &&
                receiveBean.type != "7" && receiveBean.type != "5") {
            receiveBean.data.isRead = false
            WebSocketDb.saveBean(receiveBean)
            val emptyBean = WebSocketNotificationEmptyBean()
            BadgeNotifier.getInstance().post(emptyBean)
            sBadgeCount++
            val bean = WebSocketBadgeBean()
            // The badge equals the base plus the incremented count: with base 2 and count 3, the
            // event carries 6.
            bean.badgeCount = sBaseBadgeCount + sBadgeCount
            BadgeNotifier.getInstance().post(bean)
        } else {

            // For the five listed types, agree values 3 and 4 are checked first. Type 2 is
            // dropped, type 1 is answered and not stored, and any other type falls through to
            // storing, as does any other agree value.
            when (receiveBean.data.agree) {
                "4" -> when (receiveBean.type) {
                    "2" -> return
                    "1" -> {
                        val mContact = JsonArray()
                        mContact.add(receiveBean.data.senderId)
                        // The reply targets only the sender and passes code 8 here or 7 below,
                        // with the current user id and the account type as strings. If getInstance
                        // returns null nothing is sent, but the method still returns without
                        // storing.
                        SharingManager.getInstance()?.sendNotification(mContact, Global.accountManager().account.userId.toString(),
                                8, receiveBean.data.guid, Global.accountManager().account.info().type.toString())
                        return
                    }
                }
                "3" -> when (receiveBean.type) {
                    "2" -> return
                    "1" -> {
                        val mContact = JsonArray()
                        mContact.add(receiveBean.data.senderId)
                        SharingManager.getInstance()?.sendNotification(mContact, Global.accountManager().account.userId.toString(),
                                7, receiveBean.data.guid, Global.accountManager().account.info().type.toString())
                        return
                    }
                }
            }

            receiveBean.data.isRead = false
            WebSocketDb.saveBean(receiveBean)
            val emptyBean = WebSocketNotificationEmptyBean()
            BadgeNotifier.getInstance().post(emptyBean)
            sBadgeCount++
            val bean = WebSocketBadgeBean()
            bean.badgeCount = sBaseBadgeCount + sBadgeCount
            BadgeNotifier.getInstance().post(bean)

            //agree为3或4时不发本地通知，也不处理customData
            if (receiveBean.data.agree != "3" &&
                    receiveBean.data.agree != "4") {
                // Type 7 is stored and counted but gets no local notification; an empty title
                // falls back to the app name.
                if (receiveBean.type != "7") {
                    val id = receiveBean.id
                    val title = if (TextUtils.isEmpty(receiveBean.data.title)) {
                        resources.getString(R.string.app_name)
                    } else {
                        receiveBean.data.title
                    }
                    val content = receiveBean.data.content
                    // The message id is passed through as the notification channel id.
                    showBaseNotification(this, id, title, content, R.mipmap.ic_launcher_round)
                }

                /**
                 * 处理协同空间的消息
                 */
                val customData = receiveBean.data.customData
                // Only removal, deletion and stop-share types are forwarded, with the message guid
                // as spaceId. Other types are ignored, and invalid JSON is only logged.
                if (!TextUtils.isEmpty(customData)) {
                    try {
                        val jsonObject = JSONObject(customData)
                        if (jsonObject.has("type")) {
                            val type = jsonObject.optInt("type")
                            if (type == WebSocketCoSpaceBean.REMOVE_MEMBER ||//用户被移除出协同空间
                                    type == WebSocketCoSpaceBean.DELETE_SPACE ||//协同空间被删除
                                    type == WebSocketCoSpaceBean.STOP_SHARE_SPACE) {//协同空间停止分享
                                val coSpaceBean = WebSocketCoSpaceBean()
                                coSpaceBean.type = type
                                coSpaceBean.spaceId = receiveBean.data.guid
                                BadgeNotifier.getInstance().post(coSpaceBean)
                            }
                        }

                    } catch (e: Exception) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            val msg = e.toString()
                            Log.i(loggerTag, msg)
                        }
                    }

                }
            }
        }
    }

    // 创建通知渠道并弹出本地通知，无法获取启动Intent时不弹出
    private fun showBaseNotification(context: Context, id: String?, title: String?, content: String?, icon: Int) {
        // The flag is set before the launch-intent check, so it is true even when no notification
        // is shown.
        NotificationFlags.notificationPosted = true
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // Each distinct id creates its own high-importance channel named by the title; creating an
        // existing channel id again updates its name.
        val channel = NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        // Every notification is posted with notify id 1, so a newer one replaces the one still
        // showing.
        val notification = Notification.Builder(context.applicationContext, id)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(1, notification)
    }

    /**
     * Returns whatever socket the last connect assigned, or null after a failure or disconnect
     * cleared it.
     */
    fun getWebSocket(): WebSocket? = webSocket

    /**
     * Public entry to reconnect, with the same login check and exception handling.
     */
    fun reconnectFromListener() = reconnect()

    /**
     * Skips when logged out and prints, rather than throws, any exception from connect, so the
     * failure callback that calls it does not propagate one.
     */
    private fun reconnect() {
        if (!Global.accountManager().isLoggedIn()) {
            return
        }
        try {
            connect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses !! on the handler and the socket, so calling it with no socket throws; closeWebSocket
     * catches and logs that.
     */
    private fun disconnect() {
        connectionHandler!!.sendHeartBeat()
        webSocket!!.cancel()
        webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        clearWebSocket()
        clearClientBuilder()
    }

    /**
     * Runs when a WebSocketCloseBean reaches this subscriber; onDestroy posts one before
     * unregistering the service from BadgeNotifier.
     */
    @RxBusSubscribe
    @Keep
    fun closeWebSocket(bean: WebSocketCloseBean) {
        try {
            disconnect()
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                val msg = e.toString()
                Log.i(loggerTag, msg)
            }
        }

    }

    /**
     * Registers for bus events first, then creates the heartbeat before reconnect because the
     * listener dereferences it, and finally starts listening for connectivity changes.
     */
    @RequiresApi(24)
    override fun onCreate() {
        super.onCreate()
        BadgeNotifier.getInstance().register(this)
        connectionHandler = HeartBeat(this)
        reconnect()

        networkFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        networkReceiver = NetworkChangeReceiver(connectionHandler)
        registerReceiver(networkReceiver, networkFilter)
    }

    /**
     * Unregisters the receiver and posts a close request before leaving the bus; the companion
     * badge counts are left untouched.
     */
    override fun onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver)
        }
        BadgeNotifier.getInstance().post(WebSocketCloseBean())
        BadgeNotifier.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        send(Gson().toJson(bean))
    }

    @Keep
    class SpeechToTextSuccessEvent(val id: String)

    // 清除webSocket和clientBuilder
    private fun clearWebSocket() {
        this.webSocket = null
    }

    private fun clearClientBuilder() {
        this.clientBuilder = null
    }

    /**
     * Only logs whether the active network is available; a null active network fails the !! and is
     * logged as an exception.
     */
    class NetworkChangeReceiver(heartBeat: HeartBeat?) : BroadcastReceiver(), AnkoLogger {
        override fun onReceive(context: Context, intent: Intent) {
            val connectManager = Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                val networkInfo = connectManager.activeNetworkInfo!!
                if (networkInfo.isAvailable) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        val msg = "网络可用"
                        Log.i(loggerTag, msg)
                    }
                } else if (Log.isLoggable(loggerTag, Log.INFO)) {
                    val msg = "网络不可用"
                    Log.i(loggerTag, msg)
                }
            } catch (e: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    val msg = e.toString()
                    Log.i(loggerTag, msg)
                }
            }

        }

    }

    /**
     * The badge counters are static, so they outlive service instances and are shared by every
     * caller; the displayed badge is their sum.
     */
    companion object {

        private var sBadgeCount = 0
        private var sBaseBadgeCount = 0

        // 重置角标计数
        @JvmStatic
        fun getBadgeCount(): Int = sBadgeCount

        @JvmStatic
        fun getBaseBadgeCount(): Int = sBaseBadgeCount

        /**
         * Zeroes both counters, so the next stored message reports a badge of 1.
         */
        @JvmStatic
        fun resetBadgeCount() {
            sBadgeCount = 0
            sBaseBadgeCount = 0
        }
    }

}
