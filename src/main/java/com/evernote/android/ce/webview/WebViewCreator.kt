/*
 * Supplies a WebView as a Single, so the caller chooses the thread it is built on.
 */
package com.evernote.android.ce.webview

import android.webkit.WebView
import io.reactivex.Single

interface WebViewCreator {

    fun createWebView(): Single<WebView>
}
