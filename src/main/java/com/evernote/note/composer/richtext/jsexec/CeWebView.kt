/*
 * A WebView subclass that hosts the rich-text editor page and adapts Android input, zoom and
 * scrolling to it. Key events go first to a listener stored by setOnKeyListener, then through Ctrl
 * shortcuts that either call the UndoRedoHandler or send JavascriptCommand builders over the
 * NoteEditorBridge given to setBridge. Scale values reported through setCurrentScale drive the
 * zoom helpers, and scroll metrics computed by Android are mirrored into an optional
 * FakeScrollbar. When enabled, copy and cut items of a started ActionMode are rerouted to a
 * CopyPasteListener, and scroll events are dropped for a while after markTitleFocused.
 */
package com.evernote.note.composer.richtext.jsexec

import com.evernote.ApplicationComponent
import android.content.ClipDescription
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.util.StringBuilderPrinter
import android.view.ActionMode
import android.view.DragEvent
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Toast
import com.evernote.android.ce.input.BatchingInputConnection
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.evernote.client.tracker.Tracker2
import com.evernote.help.ExpiringValue
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.util.EnWebView
import com.evernote.util.DiagnosticsReporter
import com.evernote.util.ErrorReporter
import com.evernote.util.Global2
import com.evernote.util.TabletDetector
import component.ComponentLocator
import priteto.PriteToDetector
import logging.Logger2
import java.util.Locale
import javax.inject.Inject

class CeWebView : EnWebView {

    interface ScaleChangedListener {
        fun onScaleChanged(scaleFactor: Float)
    }

    /**
     * Last values returned by the compute overrides below, cached each time Android asks for them.
     */
    private var verticalRange = 0
    private var verticalOffset = 0
    private var verticalExtent = 0

    /**
     * Optional mirror of the scroll metrics; while null the compute methods only cache and return.
     */
    private var fakeScrollbar: FakeScrollbar? = null

    /**
     * Must be set before Ctrl+Z or Ctrl+Shift+Z reaches dispatchKeyEvent, which dereferences it
     * with !!.
     */
    private var undoManager: UndoRedoHandler? = null
    /**
     * Target for the Ctrl+Shift+U/O/T commands; while null those shortcuts fall through to the
     * default key handling.
     */
    private var bridge: NoteEditorBridge? = null

    private var scrollChangedListener: StretchScrollView.OnScrollChangedListener? = null
    private var scaleChangedListener: ScaleChangedListener? = null

    /**
     * Holds the listener passed to setOnKeyListener; dispatchKeyEvent consults it before anything
     * else instead of View doing so.
     */
    private var keyListener: View.OnKeyListener? = null

    /**
     * Filled by init through component injection; onCreateInputConnection passes it to
     * BatchingInputConnection with !!, so injection has to have run first.
     */
    @JvmField @Inject internal var inputConfig: PriteToDetector? = null
    /**
     * Its versionSingle is subscribed to in onAttachedToWindow when the user agent is
     * Chromium-based.
     */
    @JvmField @Inject internal var dispatcher: WebViewVersionProvider? = null

    /**
     * Zero means no scale reported yet: the zoom helpers do nothing and getRelativeScale returns 1
     * until setCurrentScale has run.
     */
    @JvmField internal var currentScale = 0.0f
    /**
     * Set by the first setCurrentScale call and not changed afterwards by the code here.
     */
    @JvmField internal var initialScale = 0.0f

    /**
     * Becomes true once a wrapped input connection is handed out; only then does
     * onDetachedFromWindow report the keyboard type.
     */
    private var inputConnectionCreated = false
    /**
     * Set by any dispatched key other than Back, so isHardwareKeyboardUsed can count a keyboard
     * the configuration does not report.
     */
    private var keyPressed = false

    /**
     * Set when the title gets focused; while it holds true, scroll events
     * ([.onScrollChanged]) are ignored.
     */
    private val titleFocusTimer = object : ExpiringValue<Boolean>(1000, null) {
        @Synchronized
        override fun reload() {
            // Reloading yields false, which ends the scroll suppression in onScrollChanged.
            setValue(false)
        }
    }

    /**
     * Both this flag and the callback must be set for copy and cut to be rerouted; they are read
     * again at click time, so later changes affect menus already open.
     */
    private var copyPasteEnabled = false
    private var copyPasteCallback: CopyPasteListener? = null

    interface CopyPasteListener {
        fun onCopy()
        fun onCut()
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    companion object {
        protected val LOG = Logger2.create(CeWebView::class.java)
    }

    /**
     * Always reporting a text editor lets the system attach an input method to this view.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    private fun hookCopyCutMenuItems(mode: ActionMode?) {
        // Don't bother adding listeners if we won't invoke callbacks
        if (!copyPasteEnabled || copyPasteCallback == null) return
        // Validate inputs
        if (mode == null) return
        val menu = mode.menu ?: return

        // Find the copy and cut items by their Chinese or English titles
        var copy: MenuItem? = null
        var cut: MenuItem? = null
        // Scans the menu items in order, matching their titles case-insensitively against the
        // listed copy and cut titles.
        for (idx in 0 until menu.size()) {
            val menuItem = menu.getItem(idx) ?: continue
            val title = menuItem.title ?: return
            if (title.toString() == null) return
            if ("\u590d\u5236".equals(title.toString(), ignoreCase = true) || "copy".equals(title.toString(), ignoreCase = true)) {
                copy = menuItem
            } else {
                if ("\u526a\u5207".equals(title.toString(), ignoreCase = true) || "cut".equals(title.toString(), ignoreCase = true))
                    cut = menuItem
                if (copy != null && cut != null) break
            }
        }
        if (copy != null) {
            // Returning true consumes the click only when rerouting is active at click time; false
            // leaves the item's normal handling in place.
            copy.setOnMenuItemClickListener { menuItem ->
                val isHandled = copyPasteEnabled && copyPasteCallback != null
                if (isHandled) copyPasteCallback?.onCopy()
                isHandled
            }
        }
        if (cut != null) {
            cut.setOnMenuItemClickListener { menuItem ->
                val isHandled = copyPasteEnabled && copyPasteCallback != null
                if (isHandled) copyPasteCallback?.onCut()
                isHandled
            }
        }
    }

    /**
     * Both overloads hook the copy and cut items right after the framework creates the mode; a
     * null mode is ignored by the hook.
     */
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val actionMode = super.startActionMode(callback, type)
        hookCopyCutMenuItems(actionMode)
        return actionMode
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        val actionMode = super.startActionMode(callback)
        hookCopyCutMenuItems(actionMode)
        return actionMode
    }

    override fun clearFocus() {
        LOG.log(5, StringBuilder("***** Clearing focus from CE").toString(), null)
        super.clearFocus()
    }

    /*
    compute(Vertical)(Scroll)(Offset/Range/Extent) -- These are called by Android's scroll indicator
    code. All we do here is save the numbers and do the fake scroll bar update.
     */

    override fun computeVerticalScrollExtent(): Int {
        // Android calls these when drawing scroll indicators; each result is cached and pushed to
        // the fake scrollbar before being returned unchanged.
        verticalExtent = super.computeVerticalScrollExtent()
        if (fakeScrollbar != null) {
            fakeScrollbar!!.setExtent(verticalExtent)
        }
        return verticalExtent
    }

    override fun computeVerticalScrollOffset(): Int {
        verticalOffset = super.computeVerticalScrollOffset()
        if (fakeScrollbar != null) {
            fakeScrollbar!!.setOffset(verticalOffset)
        }
        return verticalOffset
    }

    public override fun computeVerticalScrollRange(): Int {
        verticalRange = super.computeVerticalScrollRange()
        if (fakeScrollbar != null) {
            fakeScrollbar!!.setRange(verticalRange)
        }
        return verticalRange
    }

    /**
     * Runs after the superclass constructor in every constructor, injecting inputConfig and
     * dispatcher.
     */
    protected fun init(context: Context) {
        ComponentLocator.find(context, ApplicationComponent::class.java).inject(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A listener that returns true consumes the event before keyPressed is set or any shortcut
        // is checked.
        if (keyListener != null && event != null) {
            val handledByListener = keyListener!!.onKey(this, event.keyCode, event)
            if (handledByListener) {
                return true
            }
        }

        if (event.keyCode != KeyEvent.KEYCODE_BACK) {
            keyPressed = true
        }

        // Handle ctrl+shift+[U|O|T|Z] / ctrl+Z
        if (event.isCtrlPressed && event.action == KeyEvent.ACTION_UP) {
            // Shortcuts fire on key release only. Example: Ctrl+Shift+O builds an
            // INSERT_ORDERED_LIST command, while Ctrl+Shift+Z redoes immediately.
            if (event.isShiftPressed) {
                val key = when (event.keyCode) {
                    KeyEvent.KEYCODE_Z -> {
                        // redo
                        undoManager!!.redo()
                        return true
                    }
                    KeyEvent.KEYCODE_U -> {
                        // bullet
                        JavascriptCommand.Builder(JavascriptCommand.CeCommand.INSERT_UNORDERED_LIST)
                    }
                    KeyEvent.KEYCODE_O -> {
                        // numbered list
                        JavascriptCommand.Builder(JavascriptCommand.CeCommand.INSERT_ORDERED_LIST)
                    }
                    KeyEvent.KEYCODE_T -> {
                        // checkbox
                        JavascriptCommand.Builder(JavascriptCommand.CeCommand.INSERT_TODO)
                    }
                    else -> {
                        null
                    }
                }
                // Unmapped keys or a missing bridge fall through to super.dispatchKeyEvent; mapped
                // ones are sent with the second argument true and no callback.
                if ((bridge != null) && (key != null)) {
                    bridge!!.execCommand2(key, true, null)
                    return true
                }
            } else if (event.keyCode == KeyEvent.KEYCODE_Z) {
                // undo
                undoManager!!.undo()
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    fun setOnScrollChangedListener(listener: StretchScrollView.OnScrollChangedListener?) {
        this.scrollChangedListener = listener
    }

    fun setOnScaleChangedListener(listener: ScaleChangedListener?) {
        this.scaleChangedListener = listener
    }

    private fun applyZoomRatio(dstRatio: Float, runnable: Runnable?) {
        // Without both scales the ratio cannot be computed, and the runnable is skipped as well.
        if (initialScale == 0.0f || currentScale == 0.0f) return

        // zoomBy is relative, so the target is divided by the current scale. Example: dstRatio 1.5
        // with currentScale 0.75 gives zoomBy(2.0); a factor below 0.011 is raised to 0.011.
        val zoomVal = dstRatio / currentScale
        try {
            zoomBy(Math.max(0.011f, zoomVal))
        } catch (e: Exception) {
            LOG.error("Out of bounds zooming?", e)
        }

        // The runnable runs after the zoom attempt even when zoomBy threw.
        runnable?.run()
    }

    fun setCopyPasteEventCallback(enabled: Boolean, callback: CopyPasteListener?) {
        copyPasteEnabled = enabled
        copyPasteCallback = callback
    }

    fun setUndoManager(undoManager: UndoRedoHandler?) {
        this.undoManager = undoManager
    }

    fun resetZoom(runnable: Runnable?) {
        // Example: with currentScale 1.1 the computed factor is 0.01, which the floor in
        // applyZoomRatio lifts to 0.011.
        val DEFAULT_DESKTOP_ZOOM_VALUE = 1.1E-2f
        applyZoomRatio(DEFAULT_DESKTOP_ZOOM_VALUE, runnable)
    }

    fun resetZoomToInitial(runnable: Runnable?) {
        // Does nothing until setCurrentScale has recorded an initial scale.
        applyZoomRatio(initialScale, runnable)
    }

    fun getRelativeScale(): Float {
        // Example: initialScale 2.0 and currentScale 3.0 give 1.5.
        return if (initialScale == 0.0f) 1.0f else (currentScale / initialScale)
    }

    fun isHardwareKeyboardUsed(): Boolean {
        // True when the configuration reports a keyboard or a non-Back key was dispatched, but
        // only in debug mode or non-release builds.
        return (context.resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS || keyPressed) &&
            (Global2.features().isDebugMode() || !Global2.features().isReleaseBuild())
    }

    fun isAtInitialScale(): Boolean {
        // Compares the relative difference. Example: initialScale 2.0 and currentScale 2.001 give
        // 0.0005, under 0.001, so true; an unset initialScale gives false.
        return initialScale != 0.0f && Math.abs((initialScale - currentScale) / initialScale) < 0.001f
    }

    fun markTitleFocused() {
        // Starts the window during which onScrollChanged drops events.
        titleFocusTimer.setValue(true)
    }

    fun hideKeyboard() {
        LOG.debug("***** Removing cursor and focus from CE directly without bridge, this will hide the keyboard " + ErrorReporter.getStackTraceString(5), null)
        // Blurs the note element and clears the selection by running script in the page directly.
        this.loadUrl("javascript:document.getElementById('en-note').blur();window.getSelection().removeAllRanges();")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only user agents containing Chrome/ get the suffix and the version lookup; others get a
        // warning and a toast.
        val userAgent = settings.userAgentString
        LOG.info(userAgent, null)
        val androidSubstring = "Chrome/"

        val androidIdx = userAgent.indexOf(androidSubstring)
        if (androidIdx == -1) {
            LOG.warn("Not using a Chromium WebView, bugs ahoy!", null)
            Toast.makeText(context, "This device probably has incomplete support for the CommonEditor", Toast.LENGTH_SHORT).show()
        } else {
            // The agent gains ';Android' or ';Android Pad' once; the endsWith check stops a second
            // attach from appending it again.
            val suffix = ";" + (if (TabletDetector.isTablet()) "Android Pad" else "Android")
            if (!userAgent.endsWith(suffix)) settings.userAgentString = userAgent + suffix
            // The callback receives the agent as read before the suffix was added.
            dispatcher!!.versionSingle.subscribe(WebViewInfoCallback(this, userAgent))
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        LOG.debug("onCreateInputConnection " + StringBuilder().let { stringBuilder -> outAttrs.dump(StringBuilderPrinter(stringBuilder), ""); stringBuilder.toString() }, null)

        // A null connection from the superclass is passed through, leaving inputConnectionCreated
        // unchanged.
        val originalInputConnection = super.onCreateInputConnection(outAttrs)
        if (originalInputConnection == null) {
            LOG.debug("Got a null inputConnection - skipping creation of wrapper", null)
            return null
        } else {
            // The wrapper receives the original connection, this view and the injected
            // inputConfig.
            val wrappedInputConnection = BatchingInputConnection(originalInputConnection, this, inputConfig!!)
            inputConnectionCreated = true
            return wrappedInputConnection
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Reports only for views that handed out an input connection.
        if (inputConnectionCreated) {
            // check hardware keyboard
            if (isHardwareKeyboardUsed()) {
                // Formatted as the OS release, then manufacturer and model, for the tracking event
                // and log.
                val hwKeyboard = String.format(Locale.US, "%s, %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
                Tracker2.trackEvent("internal_android_ce", "hardware_keyboard", hwKeyboard, 0L)
                LOG.info("Hardware keyboard is used: $hwKeyboard", null)
            } else {
                try {
                    DiagnosticsReporter.addMetadata("Input method", "")
                    Tracker2.trackEvent("internal_android_ce", "keyboard", "", 0L)
                    LOG.info("Input method: ", null)
                } catch (e: Throwable) {
                    LOG.error("Couldn't read IME", e)
                    ErrorReporter.report(e)
                }
            }
        }
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        // Drags without a clip description get the default handling.
        val description = event.clipDescription ?: return super.onDragEvent(event)

        // A drag listing mime types but not text/plain is refused; one with zero mime types goes
        // to the default handling.
        if (description.mimeTypeCount > 0) {
            if (!event.clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return false
            }
        }

        return super.onDragEvent(event)
    }

    override fun onFinishTemporaryDetach() {
        LOG.debug("onFinishTemporaryDetach", null)
        super.onFinishTemporaryDetach()
    }

    override fun onPause() {
        LOG.debug("onPause", null)
        super.onPause()
    }

    override fun onResume() {
        LOG.debug("onResume", null)
        super.onResume()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // While the title focus value holds, neither super nor the scroll listener sees the event.
        if (titleFocusTimer.get()!!) {
            titleFocusTimer.extend(500) // continue to extend if there's more than one scrollChanged event
            LOG.debug("onScrollChanged(): ignoring scroll changed because title was recently focused", null)
            return
        }

        super.onScrollChanged(l, t, oldl, oldt)
        if (scrollChangedListener != null) {
            scrollChangedListener!!.onScrollChanged(l, t, oldl, oldt)
        }
    }

    override fun onStartTemporaryDetach() {
        LOG.debug("onStartTemporaryDetach", null)
        super.onStartTemporaryDetach()
    }

    fun setBridge(bridge: NoteEditorBridge?, enabled: Boolean) {
        this.bridge = bridge
    }

    fun setCurrentScale(dstRatio: Float, currentScaleRatio: Float) {
        // Only the first call, while initialScale is still zero, sets it; dstRatio is ignored
        // after that.
        if (initialScale == 0.0f) {
            initialScale = dstRatio
        }
        currentScale = currentScaleRatio
        if (scaleChangedListener != null) {
            // The listener gets the ratio to the initial scale, for example 3.0 over 2.0 gives
            // 1.5.
            scaleChangedListener!!.onScaleChanged(currentScale / initialScale)
        }
    }

    fun setFakeScrollbar(fakeScrollbar: FakeScrollbar?) {
        this.fakeScrollbar = fakeScrollbar
    }

    override fun setOnKeyListener(l: View.OnKeyListener?) {
        // Not passed to super, so View does not call it itself; dispatchKeyEvent calls it instead.
        keyListener = l
    }
}
