/*
 * Keeps link clicks inside the activity's own web view.
 */
package com.obnevio.supernote.activity

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * SuperNoteWebViewClient
 * 超级笔记 WebView 视图客户端
 *
 */
class SuperNoteWebViewClient(private val activity: SuperNoteWebActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // URLs that start with "http", which includes https, are loaded in the same view.
        // Returning true cancels the default handling, so links with any other scheme do nothing.
        if (url != null && url.startsWith("http")) {
            SuperNoteWebActivity.webViewOf(activity).loadUrl(url)
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }

}
