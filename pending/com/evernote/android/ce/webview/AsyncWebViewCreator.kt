package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.internal.operators.single.SingleFromCallable
import java.util.concurrent.Callable
import si.a0_2
import si.z

/**
 * Creates a {@link WebView} instance asynchronously.
 *
 * @param context The Context used to create the WebView
 * @param scheduler A {@link z} on which to create the WebView
 */
class AsyncWebViewCreator(
    private val context: Context,
    private val scheduler: z
) : WebViewCreator {

    /**
     * WebView(context) runs inside the callable, so it is created on the given scheduler when the
     * result is subscribed.
     */
    override fun createWebView(): a0_2<WebView> {
        return dj.a_2.l(SingleFromCallable(Callable { WebView(context) })).B(scheduler)
    }
}
