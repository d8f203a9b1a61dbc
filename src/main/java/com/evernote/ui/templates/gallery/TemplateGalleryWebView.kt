/*
 * Web view that hosts the template gallery page. It logs the installed WebView version, keeps its
 * renderer at important priority, uses a white background, turns on JavaScript and pinch zoom
 * without on-screen zoom buttons, and forwards page console output through ConsoleLogChromeClient.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.jsexec.ConsoleLogChromeClient
import com.evernote.ui.util.EnWebView
import logging.logd

@SuppressLint("SetJavaScriptEnabled")
class TemplateGalleryWebView : EnWebView {

    /**
     * Both shorter constructors chain to the three-argument one, so all setup runs in one place.
     */
    constructor(context: Context) : this(
        context,
        null
    )

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        WebView.getCurrentWebViewPackage()?.let { currentWebViewPackage ->
            logd("WebView version: ${currentWebViewPackage.versionName}")
        }

        // Passing false means the important priority is kept even while the view is not visible.
        setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)

        //set background color to white
        setBackgroundColor(Color.WHITE)
        isVerticalScrollBarEnabled = true
        //check if it is Layout editor for Android Studio
        if (!isInEditMode()) {
            val webSettings = settings
            with (webSettings) {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
            }
        }
        webChromeClient = ConsoleLogChromeClient()
        // Setting a plain WebViewClient makes link navigation load inside this view instead of
        // being handed to another app.
        webViewClient = WebViewClient()
    }
}
