/*
 * A WebView subclass that sets itself up in its constructors: renderer priority, a themed
 * background, storage settings, JavaScript and zoom outside the layout editor, a client that logs
 * console output, and a client that serves some URLs from bundled assets under ce/uno. Taps are
 * detected by a GestureDetector that only exists after setOnClickListener is called. onTouchEvent
 * offers each event to that detector first and passes it on to the WebView unless the detector
 * reports it handled.
 */
package com.evernote.android.ce.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.obnevio.oldEverTask.R
import app.log2.LogRouter
import android.utils.resolveResourceId

/**
 * Describes the CeWebView used for rendering content with Uno
 */
@SuppressLint("SetJavaScriptEnabled")
class CeWebView : WebView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Keep the renderer process important, also while this view is not visible
        setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)

        // The theme attribute is resolved to a color resource id first, so the background follows
        // the current theme.
        setBackgroundColor(ContextCompat.getColor(context, context.resolveResourceId(R.attr.bgPrimary)))

        isVerticalScrollBarEnabled = true

        settings?.apply {
            domStorageEnabled = true
            databaseEnabled = true
            mixedContentMode = MIXED_CONTENT_MODE
        }

        // isInEditMode is true in the layout editor preview, so JavaScript and zoom are turned on
        // only in a running app.
        if (!isInEditMode) {
            settings?.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
                displayZoomControls = false
            }
        }

        webChromeClient = LoggingWebChromeClient()

        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                request?.let {
                    val assetPath = "file:///android_asset/"
                    val mappedUrl = "https://notes.example/access_ce_local/"
                    val url = it.url.toString()
                    val localPath = when {
                        url.startsWith(assetPath) -> {
                            url.removePrefix(assetPath)
                        }
                        url.startsWith(mappedUrl) -> {
                            url.removePrefix(mappedUrl)
                        }
                        else -> null
                    }
                    // A URL that matches neither prefix, or is exactly a prefix, is left to the
                    // default handling.
                    if (!localPath.isNullOrEmpty()) {
                        try {
                            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                            if (extension != null) {
                                // The MIME type may be null for an unknown extension; the response
                                // is still built with it.
                                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                                val path = "ce/uno/$localPath"
                                if (LogRouter.isLoggable(Log.INFO, null)) {
                                    LogRouter.log(Log.INFO, null, null, "load local asset resource at path: $path")
                                }
                                // If the asset is missing, open throws, the error is logged, and
                                // the request falls through to the default handling below.
                                return WebResourceResponse(mime, "UTF-8", this@CeWebView.context.assets.open(path))
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                            LogRouter.log(Log.ERROR, null, t, null)
                        }
                    }
                }
                // This runs for every request not served from assets, so those load normally.
                return super.shouldInterceptRequest(view, request)
            }
        }

        // The view can take focus even in touch mode.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Elvis binds tighter than ||, so this reads (detector result or false) || super; the
        // WebView sees the event unless the detector reports it handled.
        return gestureDetector?.onTouchEvent(event) ?: false || super.onTouchEvent(event)
    }

    /**
     * Stays null until setOnClickListener is called, and until then every touch goes straight to
     * the WebView.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * The listener is never passed to the superclass and is reached only through the gesture
     * detector; passing null still builds a detector whose taps do nothing.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {

            override fun onShowPress(e: MotionEvent?) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onClickListener?.onClick(this@CeWebView)
                // Returning false leaves the tap unhandled, so the WebView still receives the same
                // up event.
                return false
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {

            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

        }).apply {
            // With long press off, a press that is held and then released without moving still
            // ends in onSingleTapUp.
            setIsLongpressEnabled(false)
        }
    }

    companion object {

        /**
         * Compatibility mode lets a secure page load some insecure content, such as images.
         */
        const val MIXED_CONTENT_MODE = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
}
