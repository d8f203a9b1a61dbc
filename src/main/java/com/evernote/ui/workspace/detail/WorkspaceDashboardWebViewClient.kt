package com.evernote.ui.workspace.detail

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Client of the shared dashboard web view: links go to the attached fragment's handler first (the
 * page stays when it takes them), and a finished page is shown and its load time logged.
 */
internal class WorkspaceDashboardWebViewClient(private val dashboard: WorkspaceDashboardWebView) : WebViewClient() {

    private var timer: WorkspaceDashboardWebView.PageLoadTimer? = null

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        dashboard.handleUri(request.url)

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        dashboard.handleUri(Uri.parse(url))

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        timer = WorkspaceDashboardWebView.PageLoadTimer(url).also { it.markStart() }
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
        timer?.markResourcesLoaded()
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        timer?.markPageLoaded()
        dashboard.onPageShown()
    }
}
