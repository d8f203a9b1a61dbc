/*
 * Runs a bound Android service that streams real-time transcription over an OkHttp websocket. A
 * client binds with a biz type and uuid, then calls startTranscription on the binder, which stores
 * the session parameters and opens the socket. Outgoing audio bytes arrive as bus events and go
 * out through sendMessage, while server frames are parsed and reposted on the BadgeNotifier bus as
 * status, limit or result beans. On destroy the service sends an end-of-stream frame and then
 * closes the socket. The companion's helpers read and reset the private fields for the listener
 * and SendMessageOnSubscribe.
 */
package com.obnevio.websocket.realtimeservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.evernote.util.Global2
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import eventbus.BadgeNotifier
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit
import app.log2.LogRouter
import okio.ByteString
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import realtime.OnTextReceivedListener
import connection.SimpleServiceConnection
import speech.BitFourMark
import speech.BitThreeType
import speech.InputSource
import speech.Language
import speech.VendorCode

open class RealTimeWebSocketService : Service(), OnTextReceivedListener {

    /**
     * Current socket. It is null before the first connect, after a failure and after onDestroy,
     * and sends are dropped while it is null.
     */
    private var webSocket: WebSocket? = null

    private var httpClientBuilder: OkHttpClient.Builder? = null

    /**
     * Sent as the state query parameter; null or empty becomes an empty value.
     */
    private var state: String? = null

    /**
     * Biz code written into the connection URL. Only startTranscription sets it, and it is kept
     * apart from bizType.
     */
    private var realtimeBiz = InputSource.PEN.value

    private var language = Language.EN.value

    private var token = ""

    /**
     * Adds 3000 ms per count to the connect timeout. It is reset to zero on close and after each
     * result frame.
     */
    private var retryCount = 0

    /**
     * Biz type from the binding intent. It decides how server frames are routed and which code the
     * end frame carries.
     */
    private var bizType = InputSource.PEN.value

    /**
     * Uuid from the binding intent, written into the end-of-stream frame.
     */
    private var uuid = ""

    private var isDestroyed = false

    override fun onTextReceived(text: String) {
    }

    private val binder = LocalBinder()

    /**
     * Sends on the calling thread: the Observable has no scheduler, so subscribing runs
     * SendMessageOnSubscribe at once.
     */
    open fun sendMessage(sendMsg: ByteString) {
        val sendMessageOnSubscribe = SendMessageOnSubscribe(this, sendMsg)
        val sendMessageObservable: Observable<String> = Observable.create(sendMessageOnSubscribe)
        sendMessageObservable.subscribe(SendMessageObserver())
    }

    class SendMessageObserver : Observer<String> {
        override fun onSubscribe(d: Disposable) {}
        /**
         * Called once for each frame that was handed to the socket, so a frame dropped for lack of
         * a socket logs nothing. An exception thrown while sending reaches onError and is ignored.
         */
        override fun onNext(value: String) {
            if (LogRouter.isLoggable(Log.DEBUG, null)) {
                LogRouter.log(Log.DEBUG, null, null, "app_routerRealTimeWebSocketService sendMessageToServer Success")
            }
        }

        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    }

    /**
     * Stores the intent's biz type and uuid, defaulting to PEN and an empty string, before
     * returning the binder.
     */
    override fun onBind(intent: Intent): IBinder {
        bizType = intent.getIntExtra(EXTRA_BIZ_TYPE, InputSource.PEN.value)
        uuid = intent.getStringExtra(EXTRA_UUID_STRING) ?: ""
        return binder
    }

    inner class LocalBinder : Binder() {

        /**
         * Call this after binding to open the socket. sn becomes the state parameter, and language
         * and biz go into the URL query.
         */
        fun startTranscription(sn: String?, language: String, biz: Int) {
            state = sn
            this@RealTimeWebSocketService.language = language
            realtimeBiz = biz
            startConnection(this@RealTimeWebSocketService)
        }
    }

    /**
     * Opens a socket with a fresh OkHttpClient and does nothing when logged out. The URL uses wss
     * on the account's service host, with biz, state, lang and token as query parameters.
     */
    private fun connect() {
        if (!Global2.accountManager().isLoggedIn()) {
            return
        }
        token = Global2.accountManager().account.info().authToken ?: ""
        // Local copy of the field, so the query gets an empty value instead of null.
        val state = if (TextUtils.isEmpty(state)) "" else state
        val query = StringBuilder()
            .append("biz=")
            .append(realtimeBiz)
            .append("&state=")
            .append(state)
            .append("&lang=")
            .append(language)
            .append("&token=")
            .append(token)
            .toString()
        var url = "wss://" + Global2.accountManager().account.info().serviceHost + "/third/voice/ws/actualTimeConverterText" +
                "?"
        url += query
        val request: Request = Request.Builder().url(url).build()
        // The connect timeout grows with retryCount: 0 gives 60 000 ms and 2 gives 66 000 ms.
        // Reads and writes are each allowed ten minutes.
        val builder = OkHttpClient.Builder()
            .connectTimeout(retryCount * 3000 + 60_000L, TimeUnit.MILLISECONDS)// 超时时间设定
            .readTimeout(600_000, TimeUnit.MILLISECONDS)// 读取超时
            .writeTimeout(600_000, TimeUnit.MILLISECONDS)// 写入超时
        httpClientBuilder = builder
        val client = builder.build()
        webSocket = client.newWebSocket(
            request,
            object : WebSocketListener() {
                // A completed close resets the retry count. For every biz type except audio
                // transcription it also posts a disconnected status.
                override fun onClosed(webSocket: WebSocket?, code: Int, reason: String) {
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "app_routerRealTimeWebSocketService onClosed --- $reason")
                    }
                    clearRetryCount(this@RealTimeWebSocketService)
                    if (getBizType(this@RealTimeWebSocketService) != InputSource.AUDIO_TRANSCRIPTION.value) {
                        BadgeNotifier.getInstance().post(WebSocketConnectStatusBean(false))
                    }
                }

                override fun onClosing(webSocket: WebSocket?, code: Int, reason: String) {
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "app_routerRealTimeWebSocketService onClosing --- " + reason + " ---" + code)
                    }
                    if (getBizType(this@RealTimeWebSocketService) != InputSource.AUDIO_TRANSCRIPTION.value) {
                        BadgeNotifier.getInstance().post(WebSocketConnectStatusBean(false))
                    }
                }

                // Posts a disconnected status unless the service is already destroyed. It then
                // cancels and forgets the socket and builder, so later sends are dropped until the
                // next connect.
                override fun onFailure(webSocket: WebSocket?, t: Throwable, response: Response?) {
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "app_routerRealTimeWebSocketService onFailure --- Throwable:$t --- response:$response")
                    }
                    if (!isDestroyed) {
                        BadgeNotifier.getInstance().post(WebSocketConnectStatusBean(false))
                    }
                    getWebSocket(this@RealTimeWebSocketService)?.cancel()
                    clearWebSocket(this@RealTimeWebSocketService, null)
                    clearHttpClientBuilder(this@RealTimeWebSocketService, null)
                }

                // Each frame is first read as JSON with code and message. A frame that lacks
                // either key or is not JSON throws, and the catch handles it as a transcription
                // result. In PEN mode only code 66612 is posted, as a TranslateLimitBean. In audio
                // transcription mode every such frame is posted as a status bean with its code,
                // data and message. Other biz types post nothing.
                override fun onMessage(webSocket: WebSocket?, text: String) {
                    try {
                        val jsonObject = JSONObject(text)
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        // optString returns an empty string when data is absent, so a missing data
                        // key does not send the frame to the result path.
                        val data = jsonObject.optString("data")
                        if (getBizType(this@RealTimeWebSocketService) == InputSource.PEN.value) {
                            if (code == 66612) {
                                BadgeNotifier.getInstance().post(TranslateLimitBean(code))
                                return
                            }
                        } else if (getBizType(this@RealTimeWebSocketService) == InputSource.AUDIO_TRANSCRIPTION.value) {
                            BadgeNotifier.getInstance().post(
                                WebSocketConnectStatusBean(
                                    code, data,
                                    message
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Result path: Gson maps the text to WebSocketReceiveRealTimeBean, and a
                        // parse failure leaves bean null.
                        var bean: WebSocketReceiveRealTimeBean? = null
                        try {
                            val obj: Any? = Gson().fromJson(text, WebSocketReceiveRealTimeBean::class.java)
                            bean = Primitives.wrap(WebSocketReceiveRealTimeBean::class.java).cast(obj)
                        } catch (e: Exception) {
                            // ignore
                        }
                        try {
                            // A result with an empty segment list is dropped without resetting the
                            // retry count. A bean whose segmentList is null is still posted.
                            if (null != bean && bean.segmentList?.size == 0) return
                            BadgeNotifier.getInstance().post(bean)
                        } catch (e: Exception) {
                        }
                        // Reached only after the result was posted or posting threw.
                        clearRetryCount(this@RealTimeWebSocketService)
                    }
                }

                // Posts a connected status for every biz type, unlike the close handlers.
                override fun onOpen(webSocket: WebSocket, response: Response?) {
                    BadgeNotifier.getInstance().post(WebSocketConnectStatusBean(true))
                }
            }
        )
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        // Registers this instance on the BadgeNotifier bus, and onDestroy unregisters it.
        BadgeNotifier.getInstance().register(this)
    }

    override fun onDestroy() {
        // Set first so a failure callback fired by the close below posts no disconnected status.
        isDestroyed = true
        BadgeNotifier.getInstance().unregister(this)
        // Binding without a uuid gives a fresh random one here.
        val uuid = if (TextUtils.isEmpty(uuid)) UUID.randomUUID().toString() else uuid
        // Maps the input source to its frame code: AUDIO_TRANSCRIPTION uses the long-speech code
        // and every other value uses the pen code.
        val bizType = when (bizType) {
            InputSource.PEN.value -> {
                BitThreeType.BIT3_PEN.value
            }
            InputSource.AUDIO_TRANSCRIPTION.value -> {
                BitThreeType.BIT3_LONG_SPEECH.value
            }
            else -> {
                BitThreeType.BIT3_PEN.value
            }
        }
        // End-of-stream frame: vendor code, the biz-type code, the end mark, then the uuid. It is
        // sent before the socket is closed so it can still go out.
        val body = VendorCode.BIT_1_2_YX.value + bizType + BitFourMark.BIT4_END.value + uuid
        // The frame is sent as body.length bytes taken from body's UTF-8 encoding.
        val bytes = ByteArray(body.length)
        System.arraycopy(body.toByteArray(), 0, bytes, 0, body.toByteArray().size)
        sendMessage(ByteString.of(bytes, 0, body.length))
        //关闭webSocket
        if (null != webSocket) {
            // 1000 is the websocket normal-closure status. The fields are nulled so later sends
            // find no socket.
            webSocket!!.close(1000, null)
            webSocket = null
            httpClientBuilder = null
        }
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "app_routerRealTimeWebSocketService onDestroy")
        }
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe
    fun sendMsgToWebSocketServer(bean: WebSocketRealTimeBean) {
        try {
            sendMessage(bean.byteArray)
        } catch (e: Exception) {
            // ignore
        }
    }

    companion object {
        /**
         * biz类型
         */
        private const val EXTRA_BIZ_TYPE = "extra_biz_type"

        /**
         * 添加 uuiString，用于传递给服务端
         */
        private const val EXTRA_UUID_STRING = "extra_uuid_string"

        /**
         * 开始实时转写
         */
        fun startConnection(service: RealTimeWebSocketService) {
            // Does nothing when logged out and catches exceptions thrown while the connection is
            // set up. Failures after that point arrive in the listener's onFailure.
            if (!Global2.accountManager().isLoggedIn()) {
                return
            }
            try {
                service.connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun bindRealTimeService(
            realTimeBizType: Int,
            uuidString: String,
            context: Context,
            serviceConnection: SimpleServiceConnection
        ) {
            if (!Global2.accountManager().isLoggedIn()) {
                return
            }
            // BIND_AUTO_CREATE creates the service if needed, and onBind reads the extras back.
            val intent = Intent(context, RealTimeWebSocketService::class.java)
            intent.putExtra(EXTRA_BIZ_TYPE, realTimeBizType)
            intent.putExtra(EXTRA_UUID_STRING, uuidString)
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbindRealTimeService(context: Context, connection: SimpleServiceConnection) {
            if (!Global2.accountManager().isLoggedIn()) {
                return
            }
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; that case is only logged.
                context.unbindService(connection)
            } catch (e: Exception) {
                if (LogRouter.isLoggable(Log.DEBUG, null)) {
                    LogRouter.log(Log.DEBUG, null, null, "app_router" + ("RealTimeWebSocketService stop e = " + e.message))
                }
            }
        }

        /**
         * These setters and getters give the socket listener and SendMessageOnSubscribe access to
         * the service's private fields.
         */
        fun clearHttpClientBuilder(service: RealTimeWebSocketService, builder: OkHttpClient.Builder?) {
            service.httpClientBuilder = null
        }

        fun clearRetryCount(service: RealTimeWebSocketService) {
            service.retryCount = 0
        }

        fun clearWebSocket(service: RealTimeWebSocketService, webSocket: WebSocket?) {
            service.webSocket = null
        }

        internal fun getBizType(service: RealTimeWebSocketService) = service.bizType

        internal fun getWebSocket(service: RealTimeWebSocketService) = service.webSocket

    }
}
