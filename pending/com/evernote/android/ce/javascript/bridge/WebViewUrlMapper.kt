package com.evernote.android.ce.javascript.bridge

import io.reactivex.internal.operators.completable.CompletableFromAction

class WebViewUrlMapper(internal val adapter: CeJsBridgeAdapter) : wi.j_2<@JvmSuppressWildcards WebViewSource, @JvmSuppressWildcards si.a_2> {

    override fun apply(webViewUrl: WebViewSource): si.a_2 {
        // Loading is deferred until the returned completable is subscribed.
        return dj.a_2.h(CompletableFromAction(WebViewLoadAction(this, webViewUrl)))
    }

}
