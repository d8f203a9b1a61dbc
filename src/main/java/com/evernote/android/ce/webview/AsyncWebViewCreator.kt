package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.internal.operators.single.SingleFromCallable
import java.util.concurrent.Callable
import io.reactivex.Single
import io.reactivex.Scheduler

/**
 * Creates a {@link WebView} instance asynchronously.
 *
 * @param context The Context used to create the WebView
 * @param scheduler A {@link Scheduler} on which to create the WebView
 */
class AsyncWebViewCreator(
    private val context: Context,
    private val scheduler: Scheduler
) : WebViewCreator {

    /**
     * WebView(context) runs inside the callable, so it is created on the given scheduler when the
     * result is subscribed.
     */
    override fun createWebView(): Single<WebView> {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(Callable { WebView(context) })).subscribeOn(scheduler)
    }
}
