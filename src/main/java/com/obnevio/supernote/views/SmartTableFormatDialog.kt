/*
 * Presents a bottom-sheet dialog for editing one smart table column header: its name in a text
 * field, plus its style, size, colour, highlight, alignment and background. Style buttons send a
 * command through the dispatcher, flip the matching flag on the column event and repaint the
 * tints. The other buttons swap a single picker view into one shared container. The column event
 * is passed to every picker, so its fields serve as the dialog's working state. Each lazy view
 * field keeps the first value it resolves, so no lookup should happen before onCreate sets the
 * content view.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.NestedScrollView
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.oldEverTask.R
import app.notebook.NotebookDbUtil
import app.editbar.ColorHelper
import format.FormatSource

class SmartTableFormatDialog(context: Context, internal val formattingBar: FormattingBarView.CeCommandDispatcher?, private val title: EditTableColumnTitleEvent) : AppCompatDialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

    /**
     * This is the same object as title; the toggles change it in place, so each picker given it
     * sees the updated flags.
     */
    internal val columnEvent by lazy { title }
    /**
     * Resolved once on first access; a lookup made before setContentView would store null for the
     * dialog's lifetime.
     */
    internal val container by lazy { findViewById<FrameLayout?>(R.id.smart_table_container) }
    internal val inputField by lazy { findViewById<EditText?>(R.id.smart_table_edt_insert) }
    private var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null
    //键盘是否显示
    internal var keyboardVisible = false
    //键盘的高度
    internal var keyboardHeight = 0
    //需要监听点击的按钮id
    private val buttonIds = arrayOf(R.id.blod, R.id.italics, R.id.underline, R.id.strikethrough,
        R.id.text_size, R.id.font_color, R.id.highlight, R.id.smart_table_align_middle,
        R.id.bg_color)

    /**
     * Call this only after onCreate; otherwise the lazy inputField stores null and the
     * editor-action listener is never attached. onCreate itself does not call it.
     */
    internal fun setupListeners() {
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(KeyboardVisibilityListener(this))
        inputField?.setOnEditorActionListener(EditorActionDismissListener(this))
    }

    /**
     * With flags 0, neither the implicit-only nor the not-always hide restriction applies.
     */
    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window?.decorView?.windowToken, 0)
    }

    /**
     * Colour and size are shown only when set (a non-empty string, a size above zero), so a blank
     * value leaves the previous display unchanged. The four style icons are tinted for both the on
     * and the off state. At the end it collapses the picker container, so a style toggle closes
     * any open picker.
     */
    private fun refreshFormatState() {
        //显示背景色
        if(columnEvent.backgroundcolor.isNotEmpty()) {
            // The colour string must be in a form Color.parseColor accepts, such as "#FF0000"; any
            // other string makes it throw IllegalArgumentException.
            findViewById<View?>(R.id.bg_current_color)?.setBackgroundColor(Color.parseColor(columnEvent.backgroundcolor))
        }
        //显示文字颜色
        if(columnEvent.forecolor.isNotEmpty()) {
            findViewById<View?>(R.id.font_currentcolor)?.setBackgroundColor(Color.parseColor(columnEvent.forecolor))
        }
        //显示文字大小
        if(columnEvent.fontsize > 0) {
            findViewById<TextView?>(R.id.text_size)?.text = columnEvent.fontsize.toString()
        }
        //显示文字加黑效果
        findViewById<ImageView?>(R.id.blod)?.drawable?.setTint(ColorHelper.resolveEditBarColor(context, columnEvent.bold))

        //显示文字斜体效果
        findViewById<ImageView?>(R.id.italics)?.drawable?.setTint(ColorHelper.resolveEditBarColor(context, columnEvent.italic))
        //显示文字下划线效果
        findViewById<ImageView?>(R.id.underline)?.drawable?.setTint(ColorHelper.resolveEditBarColor(context, columnEvent.underline))
        //显示文字删除线效果
        findViewById<ImageView?>(R.id.strikethrough)?.drawable?.setTint(ColorHelper.resolveEditBarColor(context, columnEvent.strike))
        if(container != null && container!!.visibility == View.VISIBLE) {
            container?.visibility = View.GONE
        }
    }

    //重置容器
    private fun resetContainer() {
        // Every picker button calls this before adding its view, so the container holds at most
        // one picker at a time.
        if(container != null && container!!.childCount > 0) {
            container?.removeAllViews()
        }
        if(container != null && container!!.visibility == View.GONE) {
            container?.visibility = View.VISIBLE
        }
    }

    /**
     * The keyboard is hidden before super.dismiss, while the dialog window still exists.
     */
    override fun dismiss() {
        hideKeyboard()
        super.dismiss()
    }

    /**
     * In the four style branches, the local flag flip happens even when formattingBar is null. For
     * example, bold false followed by a tap sends the command, sets bold to true and tints the
     * icon as active.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.blod -> {
                formattingBar?.commands?.setSmartTableHeaderBold(columnEvent.pos, columnEvent.column)
                columnEvent.bold = !columnEvent.bold
                refreshFormatState()
            }
            R.id.italics -> {
                formattingBar?.commands?.setSmartTableHeaderItalics(columnEvent.pos, columnEvent.column)
                columnEvent.italic = !columnEvent.italic
                refreshFormatState()
            }
            R.id.underline -> {
                formattingBar?.commands?.setSmartTableHeaderUnderline(columnEvent.pos, columnEvent.column)
                columnEvent.underline = !columnEvent.underline
                refreshFormatState()
            }
            R.id.strikethrough -> {
                formattingBar?.commands?.setSmartTableHeaderStrikeThrough(columnEvent.pos, columnEvent.column)
                columnEvent.strike = !columnEvent.strike
                refreshFormatState()
            }
            R.id.text_size -> {
                hideKeyboard()
                resetContainer()
                val fontSizeView = FontSizeView(context, null, formattingBar = formattingBar)
                fontSizeView.setDispatcher(FormatSource.SMART_TABLE, columnEvent)
                container?.addView(fontSizeView)
                val textAlign = findViewById<TextView?>(R.id.text_size)
                // Seeds the picker with the size text on the button, which refreshFormatState set
                // from fontsize only when it was above zero.
                fontSizeView.setCurrentFontSize(textAlign?.text.toString())
            }
            R.id.font_color -> {
                hideKeyboard()
                resetContainer()
                val fontColorView = FontColorView(context, null, formattingBar = formattingBar, type = FormatSource.SMART_TABLE, event = columnEvent)
                container?.addView(fontColorView)
            }
            R.id.highlight -> {
                hideKeyboard()
                resetContainer()
                val fontHighlightView = FontHighlightView(context)
                fontHighlightView.setDispatcher(editor = formattingBar, type = FormatSource.SMART_TABLE, event = columnEvent)
                container?.addView(fontHighlightView)
            }
            // setDispatcher hands the event to the alignment buttons; without it their taps do
            // nothing.
            R.id.smart_table_align_middle -> {
                hideKeyboard()
                resetContainer()
                val alignView = SmartTableAlignView(context)
                alignView.setDispatcher(formattingBar, columnEvent)
                container?.addView(alignView)
            }
            // The same picker class as the font colour, told apart only by the FormatSource passed
            // in.
            R.id.bg_color -> {
                hideKeyboard()
                resetContainer()
                val bgColorView = FontColorView(context, null, formattingBar = formattingBar, type = FormatSource.SMART_TABLE_BG, event = columnEvent)
                container?.addView(bgColorView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_smart_table_format)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Full width and wrap-content height, together with bottom gravity, anchor the dialog to
        // the bottom edge of the screen.
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        // The container height comes from the same ColorHelper value that is later added to the
        // sheet's peek height.
        val toolbarHeight = ColorHelper.getOverrideColor()
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight)
        container?.layoutParams = params
        if(container != null && container!!.visibility == View.VISIBLE) {
            container?.visibility = View.GONE
        }
        refreshFormatState()
        // The !! makes creation fail at once if the layout has no bottom_sheet view.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet)!!)
        bottomSheetBehavior?.setBottomSheetCallback(SheetDismissCallback(this))
        bottomSheetBehavior?.isHideable = true
        // Peek height is set only when that value is positive. For example, 300 gives 300 plus 186
        // dp converted by dpToPx.
        if(ColorHelper.getOverrideColor() > 0) {
            bottomSheetBehavior?.peekHeight = ColorHelper.getOverrideColor() + NotebookDbUtil.dpToPx(context,186)
        }
        // The sheet opens fully expanded. Because it is hideable, a swipe down can move it to the
        // hidden state, which is reported to SheetDismissCallback.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // The name is filled in before the text watcher is added, so this initial text does not
        // reach the watcher.
        inputField?.setText(StringBuffer(columnEvent.currentName))
        inputField?.requestFocus()
        // ShowKeyboardRunnable runs 200 ms later on the UI thread, after focus has been requested.
        inputField?.postDelayed(ShowKeyboardRunnable(this), 200)
        inputField?.addTextChangedListener(TableCellTextWatcher(this))
        // Listeners are attached last. An id missing from the layout is skipped by the null-safe
        // lookup.
        buttonIds.forEach { id ->
            findViewById<View?>(id)?.setOnClickListener(this)
        }
    }
}
