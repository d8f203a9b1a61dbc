/*
 * Shows a web page in a WebView. onCreate sets the layout and toolbar, reads the "extra_url"
 * intent extra, turns on JavaScript and DOM storage, loads the page, then attaches a view client
 * and a chrome client. The properties are private, so those clients reach the web view and title
 * view through the companion functions.
 */
package com.obnevio.supernote.activity

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.oldEverTask.R
import app.http.UserAgentInterceptor

/**
 * SuperNoteWeb Activity
 * 超级笔记 Web 页面
 *
 * @property url [String] 链接
 * @property webView [WebView] Web对象
 */
class SuperNoteWebActivity : EvernoteFragmentActivity() {

    private var url: String? = null
    /**
     * Renaming the generated getter keeps it from clashing with the private getWebView() method,
     * which has the same JVM signature.
     */
    @get:JvmName("lazyWebView")
    private val webView: WebView by lazy { findViewById<WebView>(R.id.super_note_web_webview) }
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.super_note_web_title) }

    companion object {
        fun webViewOf(activity: SuperNoteWebActivity) = activity.getWebView()
        fun getTitleView(activity: SuperNoteWebActivity) = activity.titleView
    }

    override fun initToolbar() {
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.super_note_web_toolbar)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supernote_web)
        initToolbar()
        // When the extra is absent this is null, so nothing is loaded, but both clients are still
        // attached.
        url = intent.getStringExtra("extra_url")
        webView.settings.apply {
            //设置支持js
            javaScriptEnabled = true
            domStorageEnabled = true
            //兼容模式：拦截HTTP混合脚本，图片等仍可加载
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Sets the same default user agent string that UserAgentInterceptor supplies.
            userAgentString = UserAgentInterceptor.defaultUserAgent()
        }
        url?.let {
            webView.loadUrl(it)
        }
        webView.webViewClient = SuperNoteWebViewClient(this)
        webView.webChromeClient = SuperNoteWebChromeClient(this)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * 获取 [SuperNoteWebActivity] 的页面内的 [WebView]
     *
     * @return [WebView] 页面内的 [WebView]
     */
    private fun getWebView(): WebView {
        return webView
    }
}
