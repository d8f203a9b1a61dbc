package com.evernote.android.ce.webview

import android.webkit.WebView
import si.a0_2

/**
 * Supplies a WebView asynchronously so callers need not block while it is created.
 */
interface WebViewCreator {

    fun createWebView(): a0_2<WebView>
}
