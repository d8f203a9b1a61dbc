/*
 * Turns a page source into a Completable that loads it only when subscribed, and loads it again on
 * each subscription.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.internal.operators.completable.CompletableFromAction

class WebViewUrlMapper(internal val adapter: CeJsBridgeAdapter) : io.reactivex.functions.Function<@JvmSuppressWildcards WebViewSource, @JvmSuppressWildcards io.reactivex.Completable> {

    override fun apply(webViewUrl: WebViewSource): io.reactivex.Completable {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(CompletableFromAction(WebViewLoadAction(this, webViewUrl)))
    }

}
