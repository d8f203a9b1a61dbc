/*
 * Loads the editor page into the adapter's web view from the chosen source, then has the editor
 * controller load the current editor with the same query string.
 */
package com.evernote.android.ce.javascript.bridge

class WebViewLoadAction(private val owner: WebViewUrlMapper, private val source: WebViewSource) : io.reactivex.functions.Action {

    override fun run() {
        // A local page gets the query string appended to its URL, while server HTML is loaded with
        // its URL as the base.
        when (source) {
            is WebViewSource.WebViewFromLocal -> owner.adapter.webView
                    .loadUrl("${source.url}${owner.adapter.urlBuilder.toQueryString()}")
            is WebViewSource.WebViewFromServer -> owner.adapter.webView
                    .loadDataWithBaseURL(source.url, source.html, "text/html", "UTF-8", null)
        }

        owner.adapter.editorController.loadEditor(
                owner.adapter.editorController.currentEditor,
                owner.adapter.webView,
                owner.adapter.urlBuilder.toQueryString())
    }

}
