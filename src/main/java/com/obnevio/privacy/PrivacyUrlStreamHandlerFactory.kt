/*
 * Gates every http and https connection made through java.net URLs on either a logged-in account
 * or the privacyAgreed flag. Allowed connections are served by OkHttp URLConnection wrappers built
 * from one lazily created client, with the caller's proxy applied to each connection. Blocked
 * calls throw an IOException. The first blocked call also registers a broadcast receiver for the
 * privacy agreement action, and a lock on the factory guards that registration. Other protocols
 * get a null handler, which leaves them to the platform's default handlers.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.evernote.Evernote
import com.evernote.util.AppServices
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection
import java.io.IOException
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

class PrivacyUrlStreamHandlerFactory : URLStreamHandlerFactory {

    /**
     * Read on every openConnection call without a lock, so later connections pass once it turns
     * true; a logged-in account passes whatever its value.
     */
    var privacyAgreed = false

    /**
     * Only ever set to true, and only inside the synchronized block, so each factory instance
     * registers at most one receiver.
     */
    private var receiverRegistered = false

    /**
     * Built on the first allowed connection. Each connection derives its own client with
     * newBuilder, which shares this client's connection pool and dispatcher.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        return when (protocol) {
            "http", "https" -> object : URLStreamHandler() {

                // protocol is the factory argument captured when the handler was made, and
                // handlers exist only for http and https, so the else branch is unreachable.
                override fun getDefaultPort(): Int {
                    return when (protocol) {
                        "http" -> 80
                        "https" -> 443
                        else -> throw AssertionError()
                    }
                }

                override fun openConnection(url: URL): URLConnection? {
                    // Passes a null proxy so that both overloads share one path.
                    return openConnection(url, null)
                }

                override fun openConnection(url: URL, proxy: Proxy?): URLConnection? {
                    val accountManager = AppServices.accountManager()
                    if (accountManager.isLoggedIn() || privacyAgreed) {
                        // Dispatches on the URL's own protocol. Any other value gets an
                        // IllegalArgumentException rather than the IOException used for blocking.
                        return when (url.protocol) {
                            "http" ->
                                okHttpClient.newBuilder().also {
                                    it.proxy(proxy)
                                }.build().let { okHttpClient ->
                                    OkHttpURLConnection(url, okHttpClient)
                                }
                            "https" ->
                                okHttpClient.newBuilder().also {
                                    it.proxy(proxy)
                                }.build().let { okHttpClient ->
                                    OkHttpsURLConnection(url, okHttpClient)
                                }
                            else -> throw IllegalArgumentException("Unexpected protocol: ${url.protocol}")
                        }
                    } else {
                        // No connections until the user has agreed to the privacy policy
                        synchronized(this@PrivacyUrlStreamHandlerFactory) {
                            // The check and the set happen under the same lock, so concurrent
                            // blocked calls cannot both register a receiver.
                            if (!receiverRegistered) {
                                receiverRegistered = true
                                // The receiver unregisters itself after the first broadcast.
                                val receiver = YXURLStreamHandlerFactoryReceiver(this@PrivacyUrlStreamHandlerFactory)
                                val intent = IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY")
                                // From API 33 the receiver is registered as not exported, and before
                                // that it needs the app's signature permission, so only broadcasts
                                // from inside the app can set the flag.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    Evernote.getAppContext().registerReceiver(
                                        receiver,
                                        intent,
                                        Context.RECEIVER_NOT_EXPORTED
                                    )
                                } else {
                                    Evernote.getAppContext().registerReceiver(
                                        receiver,
                                        intent,
                                        "com.obnevio.oldEverTask.android.permission.APP_EVENT",
                                        null
                                    )
                                }
                            }
                        }
                        // An IOException is thrown while blocked, so callers of
                        // URL.openConnection see an ordinary connection failure.
                        throw IOException("Connection blocked until privacy agreement")
                    }
                }
            }
            else -> null
        }
    }
}
