/*
 * The editor page's source: a local URL, or server HTML with its base URL.
 */
package com.evernote.android.ce.javascript.bridge

sealed class WebViewSource {

    data class WebViewFromLocal(val url: String) : WebViewSource()

    data class WebViewFromServer(val url: String, val html: String?) : WebViewSource()

}
