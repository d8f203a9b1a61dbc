/*
 * Hosts a note's detail page in a WebView set up for a wide, single-column layout with JavaScript
 * and DOM storage, and adds two behaviours. Screenshot capture saves the scroll offset and scrolls
 * to the top. It then scrolls page by page on successive posted frames, stitches each visible
 * frame into one bitmap, crops it to the note's bounds and restores the offset. Text-selection
 * action modes are intercepted so that only the copy and share items stay visible. A panel-show
 * event is logged once for each note set through setNoteInfo.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import app.props.BuildProperties
import app.ui.ThemeHelper
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.util.BitmapCapture
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.oldEverTask.R

class EverHubDetailWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    /**
     * When true, capture skips the JavaScript bounds query and uses fixed bounds of 0 and 2500; it
     * is set through setUseContentBounds.
     */
    internal var useContentBounds = false
        private set
    /**
     * Scroll offset saved by captureScreenshot and put back by restoreScrollY once stitching
     * finishes.
     */
    private var savedScrollY = 0
    internal var noteInfo: NoteFeedsItem? = null
        private set
    /**
     * Gates the selection-panel event so it is logged only once; handleActionMode clears it and
     * setNoteInfo sets it again.
     */
    internal var panelShowPending = true

    init {
        settings?.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            // Force dark needs API 29; with a dark app theme it is forced on, otherwise the parent
            // view decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val view = this@EverHubDetailWebView
                view.isForceDarkAllowed = true
                settings.forceDark = if (ThemeHelper.isDarkTheme()) {
                    // 强制渲染为暗黑模式
                    WebSettings.FORCE_DARK_ON
                } else {
                    // 由父视图决定是否渲染为暗黑模式
                    WebSettings.FORCE_DARK_AUTO
                }
            }
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            context?.run {
                // Appends a marker and the build revision to the platform default user agent, so
                // the page can see which revision is asking.
                userAgentString = WebSettings.getDefaultUserAgent(context) + " YXBJ Android New/" + BuildProperties.getInstance(
                    context
                ).getInfo(BuildProperties.InfoKey.REVISION)
            }
        }
    }

    fun captureScreenshot(block: (Bitmap?) -> Unit) {
        // The offset is saved before the scroll-to-top, which is posted and so runs ahead of the
        // capture runnable that is queued later on the same handler.
        savedScrollY = scrollY
        post { scrollTo(scrollX, 0) }
        if (useContentBounds) {
            captureLongPage(0.0, 2500.0, block)
        } else {
            // The page script supplies the note's top and bottom, and capture starts only once
            // this callback fires.
            evaluateJavascript(
                "javascript:getNoteContentBounding()",
                ContentBoundsCallback<Unit>(this) { top, bottom ->
                    captureLongPage(top, bottom, block)
                })
        }
    }

    private fun captureLongPage(top: Double, bottom: Double, block: (Bitmap?) -> Unit) {

        // contentHeight is in CSS pixels, and multiplying by scale gives view pixels: 1250 at
        // scale 2.0 is 2500 rows, the height of the stitched bitmap.
        val contentHeight = (this.contentHeight * scale).toInt()
        val combinedBitmap = Bitmap.createBitmap(width, contentHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(combinedBitmap)

        // init counts the rows already drawn into the bitmap, and scrollPosition counts the
        // full-page scrolls done.
        var init = 0
        var scrollPosition = 0

        // Each pass is posted so the WebView can redraw after a scroll before the next frame is
        // read. With content 2500 and a view 1000 tall, the first two passes draw at rows 0 and
        // 1000. The last pass scrolls by 500 to offset 1500, takes the bottom 500 rows of that
        // frame (from y 500) and draws them at 2000, which makes init 2500.
        post(object : Runnable {
            override fun run() {
                if (init < contentHeight - height) {
                    // 跳到目标位置
                    scrollTo(0, height * scrollPosition++)

                    // 绘制到 bitmap
                    val visibleBitmap = captureVisibleBitmap()!!
                    canvas.drawBitmap(visibleBitmap, 0f, init.toFloat(), null)

                    init += height
                    // 继续下一轮
                } else {
                    // 捕捉最后一段
                    if (scrollPosition == 0) {
                        // contentHeight < webview height时,不滚动,直接截整页作为一张图片
                        val visibleBitmap = captureVisibleBitmap()!!
                        val halfVisibleBitmap = Bitmap.createBitmap(
                            visibleBitmap,
                            0, 0, visibleBitmap.width, contentHeight
                        )

                        canvas.drawBitmap(halfVisibleBitmap, 0f, 0f, null)

                        init += contentHeight
                    } else {
                        val remainingHeight = contentHeight - init
                        scrollBy(0, contentHeight - init)

                        val visibleBitmap = captureVisibleBitmap()!!
                        val halfVisibleBitmap = Bitmap.createBitmap(
                            visibleBitmap, 0,
                            height - remainingHeight,
                            visibleBitmap.width,
                            remainingHeight
                        )

                        canvas.drawBitmap(halfVisibleBitmap, 0f, init.toFloat(), null)

                        init += remainingHeight
                    }

                }

                // True after the pass whose final segment brings init up to contentHeight; any
                // other result reposts this runnable for another pass.
                if (init == contentHeight) {
                    // 完成截图逻辑
                    val cropHeight = minOf(bottom.toInt(), combinedBitmap.height - top.toInt())
                    val croppedNoteBitmap = if (cropHeight > 0) Bitmap.createBitmap(
                        combinedBitmap, 0, top.toInt(),
                        combinedBitmap.width, cropHeight
                    ) else null
                    block(croppedNoteBitmap?.let {
                        BitmapCapture.addBlur(
                            it,
                            context,
                            bottom.toInt()
                        )
                    })
                    // Runs whether or not a bitmap was produced, so the page returns to where it
                    // was before capture.
                    restoreScrollY()
                } else {
                    post(this)
                }
            }
        })
    }

    /**
     * Builds the drawing cache, takes a bitmap of the measured size from it, then disables and
     * destroys the cache before returning that bitmap.
     */
    fun captureVisibleBitmap(): Bitmap? {
        isDrawingCacheEnabled = true
        buildDrawingCache()
        val bmp = Bitmap.createBitmap(drawingCache, 0, 0, measuredWidth, measuredHeight)
        isDrawingCacheEnabled = false
        destroyDrawingCache()
        return bmp
    }

    fun setUseContentBounds(enable: Boolean) {
        useContentBounds = enable
    }

    fun restoreScrollY() {
        scrollTo(scrollX, savedScrollY)
    }

    /**
     * A new note re-arms the selection-panel event.
     */
    fun setNoteInfo(noteInfo: NoteFeedsItem?) {
        this.noteInfo = noteInfo
        panelShowPending = true
    }

    /**
     * Both overloads are overridden so that menus started with or without a type get the same
     * filtering.
     */
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return super.startActionMode(callback, type).apply {
            this@EverHubDetailWebView.handleActionMode(this)
        }
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        return super.startActionMode(callback).apply {
            this@EverHubDetailWebView.handleActionMode(this)
        }
    }

    private fun handleActionMode(mode: ActionMode?) {
        if (mode == null) return
        // 跟踪 panelShow
        if (panelShowPending) {
            // Logged on the first action mode after setNoteInfo, not on every selection.
            ShareTracker.logShareWithAccount("share_article_select_panelshow")
            panelShowPending = false
        }
        mode.menu?.run {
            // Every item other than copy and share is hidden, and the two kept items get click
            // listeners bound to this view and the mode.
            for (index in 0 until size()) {
                val item = getItem(index) ?: continue
                val shouldShowShare = item.matchesMenuTitle("share")
                val shouldShowCopy = item.matchesMenuTitle("copy")
                item.isVisible = shouldShowCopy || shouldShowShare
                when {
                    shouldShowShare -> item.setOnMenuItemClickListener(
                        ShareMenuItemListener(
                            this@EverHubDetailWebView,
                            mode
                        )
                    )
                    shouldShowCopy -> item.setOnMenuItemClickListener(
                        SelectionMenuItemListener(
                            this@EverHubDetailWebView,
                            mode
                        )
                    )
                }
            }
        }
    }

    /**
     * Compares the item title with the system string named by key. An unknown name gives id 0, for
     * which getString throws, and the app's own string is used instead. Any key other than copy
     * falls back to the share string.
     */
    private fun MenuItem.matchesMenuTitle(key: String): Boolean {
        val menuTitle = title.toString()
        val targetTitle = try {
            val stringId = Resources.getSystem().getIdentifier(key, "string", "android")
            resources.getString(stringId)
        } catch (e: Exception) {
            resources.getString(
                if (key == "copy") {
                    R.string.ever_hub_copy
                } else {
                    R.string.ever_hub_share
                }
            )
        }
        return menuTitle == targetTitle
    }
}
