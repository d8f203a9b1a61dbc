package com.evernote.android.ce.javascript.bridge

import wi.j_2

/**
 * Pairs every server HTML response with the one baseUrl given at construction.
 */
internal class HtmlResponseMapper(private val baseUrl: String) : j_2<String, WebViewSource.ServerWebViewSource> {
    override fun apply(htmlFromServer: String): WebViewSource.ServerWebViewSource {
        return WebViewSource.ServerWebViewSource(baseUrl, htmlFromServer)
    }
}
