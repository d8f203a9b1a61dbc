/*
 * Pairs HTML text with the base URL given at construction, yielding a server-sourced
 * WebViewSource.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Function

class HtmlResponseMapper(private val baseUrl: String) : Function<String, WebViewSource> {
    override fun apply(htmlFromServer: String): WebViewSource {
        return WebViewSource.WebViewFromServer(baseUrl, htmlFromServer)
    }
}
