/*
 * Runs a formatting toolbar for a rich-text editor that sits above the soft keyboard and swaps
 * between the keyboard and a font/highlight panel (container) sized to the keyboard's height. A
 * global layout listener on the root view reads the visible window frame to detect keyboard show
 * and hide, stores the height, and closes and resizes the panel to match. The font and highlight
 * buttons hide the keyboard and use a one-shot layout listener to open the panel only once the
 * keyboard is gone. Block buttons forward to the dispatcher's commands, and onStyleUpdated tints
 * icons and pushes style into the panel.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import app.composer.EditorCommands
import app.composer.StyleStateHolder
import app.composer.StyleUpdateListener
import logging.Logger2
import app.editbar.ColorHelper
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.obnevio.oldEverTask.R

class FormattingBarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr), View.OnClickListener, StyleUpdateListener {

    /**
     * Stays null until setCeCommandDispatcher runs, so block buttons do nothing but track until
     * then.
     */
    private var commandDispatcher: CeCommandDispatcher? = null
    /**
     * When false, the root layout listener returns at once and keyboard state stops updating;
     * restoreState re-derives the panel afterwards.
     */
    private var concernKeyboard = true

    private val container by lazy { findViewById<FontStyleView>(R.id.container) }
    private val modules by lazy { findViewById<ImageView>(R.id.modules) }
    private val highlightColorView by lazy { findViewById<View>(R.id.highlight_color) }

    private var keyboardVisible = false
    /**
     * Cleared by a font or highlight click so the next keyboard-hidden layout leaves the
     * just-requested panel open; that layout sets it back to true.
     */
    private var hideOnNextLayout = true
    private var keyboardHeight = 0
    private var lastKeyboardHeight = 0
    /**
     * Keeps the size of a negative height reading, for example heightPixels 2000 and frame bottom
     * 2100 gives -100 and stores 100; a later keyboard at bottom 1200 gives 800 and a panel height
     * of 900.
     */
    private var bottomInset = 0
    private var highlightColor = Color.WHITE
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var rootLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Host callback that returns focus to the keyboard; empty until setShowKeyBoardBlock is
     * called.
     */
    private var showKeyboardBlock = {}
    private var trackDataCallback: (String) -> Unit = {}

    private val numList by lazy { findViewById<ImageView>(R.id.numlist) }
    private val projectList by lazy { findViewById<ImageView>(R.id.projectlist) }
    private val callout by lazy { findViewById<ImageView>(R.id.callout) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_formattingbar, this, true)
        // The modules button is absent here because setModulesBlock gives it its own listener.
        val clickIds = intArrayOf(
                R.id.font,
                R.id.divider,
                R.id.projectlist,
                R.id.numlist,
                R.id.todo,
                R.id.checkbox,
                R.id.callout,
                R.id.highlight)
        clickIds.forEach { findViewById<View>(it).setOnClickListener(this) }
        // Only builds the listener; it is registered in onAttachedToWindow, when rootView is the
        // window's root.
        observeRootLayout()
    }

    // Tracks keyboard show/hide from the visible window frame on every layout pass.
    private fun observeRootLayout() {
        rootLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Posting defers the read until the layout pass ends, so the frame reflects the
            // settled window.
            rootView.post {
                if (!concernKeyboard) return@post
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                // An empty or inverted frame is skipped and no state changes.
                if (rect.bottom > rect.top) {
                    val currentKeyboardHeight = resources.displayMetrics.heightPixels - rect.bottom
                    keyboardHeight = currentKeyboardHeight
                    if (currentKeyboardHeight < 0) {
                        bottomInset = -currentKeyboardHeight
                    }
                    // Acts only on the visible-to-hidden transition, so repeated layouts with no
                    // keyboard do nothing.
                    if (keyboardHeight <= 0) {
                        if (keyboardVisible) {
                            keyboardVisible = false
                            if (container.visibility != View.GONE) {
                                if (hideOnNextLayout) hideContainer()
                                else hideOnNextLayout = true
                            }
                            updateFontIconTint()
                            // With keyboardHeight at or below zero this is a no-op, so the panel
                            // keeps the last keyboard-based height.
                            applyContainerHeight()
                        }
                    } else {
                        // Fires when the keyboard first appears or when its height changes between
                        // two nonzero readings; lastKeyboardHeight starts at 0, so the first
                        // showing passes only through the !keyboardVisible test.
                        if (!keyboardVisible || lastKeyboardHeight != 0 && lastKeyboardHeight != keyboardHeight) {
                            keyboardVisible = true
                            hideContainer()
                            container.hideHighlight()
                            updateFontIconTint()
                            applyContainerHeight()
                            commandDispatcher?.onKeyboardShown()
                            lastKeyboardHeight = keyboardHeight
                        }
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added on attach and removed on detach, so the listener is registered only while the view
        // is in a window.
        rootLayoutListener?.let { rootView.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    override fun onDetachedFromWindow() {
        rootLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        super.onDetachedFromWindow()
    }

    private fun showContainer() {
        if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
        }
    }

    fun hideContainer() {
        if (container.visibility != View.GONE) {
            container.visibility = View.GONE
        }
    }

    /**
     * One-shot watcher: drops any pending one, waits for a layout where the keyboard height is
     * zero or less, then opens the panel and unregisters itself; it runs without posting and
     * ignores concernKeyboard.
     */
    private fun addKeyboardListener() {
        keyboardLayoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val keyboardHeight = resources.displayMetrics.heightPixels - rect.bottom
            if (keyboardHeight <= 0) {
                showContainer()
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
                keyboardLayoutListener = null
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    private fun applyContainerHeight() {
        if (keyboardHeight > 0) {
            // The panel covers the keyboard area plus any inset recorded from a negative reading.
            val height = keyboardHeight + if (bottomInset > 0) bottomInset else 0
            container.layoutParams.height = height
            ColorHelper.setOverrideColor(height)
        }
    }

    private fun applyHighlightColor(color: String) {
        // An empty color closes the panel, gives the keyboard back, and resets only the swatch;
        // the stored highlightColor changes only in onStyleUpdated.
        if (TextUtils.isEmpty(color)) {
            hideContainer()
            showKeyboardBlock()
            highlightColorView.setBackgroundColor(resources.getColor(android.R.color.white))
        } else {
            highlightColorView.setBackgroundColor(Color.parseColor(color))
        }
    }

    private fun updateFontIconTint() {
        val font = findViewById<ImageView>(R.id.font)
        // The font icon shows as active only while the panel shows font options, not highlight
        // colors, and the keyboard is hidden.
        val active = container.visibility == View.VISIBLE && !container.isHighlightVisible() && !keyboardVisible
        font.setImageDrawable(DrawableCompat.wrap(context.resources.getDrawable(R.drawable.ic_note_formatting_bar_font))
                .apply { setTint(ColorHelper.resolveEditBarColor(font.context, active)) })
    }

    override fun onStyleUpdated(styleStateHolder: StyleStateHolder?) {
        // A null holder is ignored and nothing is retinted.
        val style = styleStateHolder ?: return
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(
                3, null, null,
                """
             "notifyUpdate
             ==========
             style.styleEnabledState: ${style.enabledState}
             ==========
             style.styleState: ${style.styleState}
             ==========
             style.styleValue: ${style.styleValue}"
        """.trimIndent()
            )
        }
        val state: CommonEditorStyleState = style.styleState
        // Each icon is tinted from its matching flag in the editor's current style state.
        numList.drawable.setTint(ColorHelper.resolveEditBarColor(numList.context, state.insertOrderedList))
        projectList.drawable.setTint(ColorHelper.resolveEditBarColor(projectList.context, state.insertUnorderedList))
        callout.drawable.setTint(ColorHelper.resolveEditBarColor(callout.context, state.callOut))
        // A highlight value is applied only when present; Color.parseColor throws on a string it
        // cannot parse.
        style.styleValue.highlight?.let {
            highlightColor = Color.parseColor(it)
            highlightColorView.setBackgroundColor(highlightColor)
        }
        container.applyStyle(style)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.font -> { // 点击 A
                trackDataCallback("click_a")
                // Opens the panel when the keyboard is up, the panel is closed, or it is showing
                // highlight colors; otherwise it closes the panel and hands back to the keyboard.
                if (keyboardVisible || container.visibility == View.GONE || container.isHighlightVisible()) {
                    if (keyboardVisible) {
                        // Opening now would be undone by the keyboard-hidden transition, so that
                        // hide is suppressed once and the one-shot listener opens the panel after
                        // the keyboard leaves.
                        hideOnNextLayout = false
                        addKeyboardListener()
                    } else {
                        showContainer()
                    }
                    // Runs in both open cases, so the keyboard is hidden even when the panel was
                    // already closed without it.
                    hideSoftInput()
                    if (container.isHighlightVisible()) {
                        container.hideHighlight()
                    }
                } else {
                    hideContainer()
                    showKeyboardBlock()
                }
                updateFontIconTint()
            }
            R.id.highlight -> { // 点击高亮
                trackDataCallback("click_highlight_color")
                // Same keyboard handoff as the font button, before the panel switches to highlight
                // colors.
                if (keyboardVisible) {
                    hideOnNextLayout = false
                    addKeyboardListener()
                } else {
                    showContainer()
                }
                // Choosing a color applies it to the swatch, closes the panel, and returns to the
                // keyboard.
                if (container.toggleHighlight(highlightColor, object : FontHighlightView.HighlightDispatcher {
                            override fun onColorSelected(color: String) {
                                applyHighlightColor(color)
                                hideContainer()
                                showKeyboardBlock()
                            }
                        })) {
                    // A true result keeps the panel open with the keyboard hidden; a false result
                    // closes the panel and restores the keyboard.
                    hideSoftInput()
                } else {
                    hideContainer()
                    showKeyboardBlock()
                }
                updateFontIconTint()
            }
            R.id.projectlist -> { // 点击无序列表
                trackDataCallback("insert_block_bulleted_list")
                // Every block button logs its event first, then calls the command through safe
                // calls, so a missing dispatcher or null commands skips the insert.
                commandDispatcher?.commands?.insertUnorderedList()
            }
            R.id.numlist -> { // 点击有序列表
                trackDataCallback("insert_block_numbered_list")
                commandDispatcher?.commands?.insertOrderedList()
            }
            R.id.checkbox -> { // 点击打钩方块
                trackDataCallback("insert_block_checkbox")
                commandDispatcher?.commands?.insertTodo()
            }
            R.id.todo -> { // 点击待办框
                trackDataCallback("insert_block_todo_list")
                commandDispatcher?.commands?.insertTodoList()
            }
            R.id.callout -> { // 点击callout
                trackDataCallback("insert_block_callout")
                commandDispatcher?.commands?.insertCallOut()
            }
            R.id.divider -> { // 点击分隔线
                trackDataCallback("insert_block_divider")
                commandDispatcher?.commands?.insertHorizontalRule()
            }
        }
    }

    /**
     * The panel gets the same dispatcher so its own style commands go to the same editor.
     */
    fun setCeCommandDispatcher(d: CeCommandDispatcher) {
        commandDispatcher = d
        container.dispatcher = d
    }

    /**
     * Brings the bar back after a dialog that paused keyboard tracking: the panel is closed, and
     * the font icon's tint and the panel height are worked out again.
     */
    fun restoreState() {
        // Works from the keyboard values stored last, because tracking may have been off while
        // concernKeyboard was false.
        hideContainer()
        updateFontIconTint()
        applyContainerHeight()
    }

    fun setConcernKeyboardListener(concern: Boolean) {
        concernKeyboard = concern
    }

    fun setModulesBlock(block: () -> Unit) {
        modules.setOnClickListener { block() }
    }


    fun setShowKeyBoardBlock(block: () -> Unit) {
        showKeyboardBlock = block
    }

    /**
     * The first callback receives this bar's click events; the second goes to the panel for its
     * own actions.
     */
    fun setTrackDataCallback(callback: (String) -> Unit, trackCallbackForNoteAction: (String) -> Unit) {
        trackDataCallback = callback
        container.trackDataCallback = trackCallbackForNoteAction
    }

    fun hideSoftInput() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token is this view's, so this works only while the bar is attached.
        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    /**
     * The host gives the editor commands, which may be null, and receives onKeyboardShown each
     * time the keyboard appears or changes height.
     */
    interface CeCommandDispatcher {
        val commands: EditorCommands?
        fun onKeyboardShown()
    }
}
