/*
 * A scrollable formatting panel that inflates its own layout, sends taps on its buttons to the
 * editor commands reached through `dispatcher`, and shows the current selection's style on its
 * icons. Each tap first reports a tracking key through `trackDataCallback`. It then either runs a
 * command or opens a FontStyleDialog seeded with the value this panel currently displays.
 * applyStyle is the inbound path: it reads a StyleStateHolder and updates icon tints, the heading
 * icon and tag, the size text, the colour card and whether the heading control accepts clicks.
 * toggleHighlight and hideHighlight show and hide the highlight sub-view, and its visibility is
 * the only state they share.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.composer.FontWeight
import app.composer.StyleStateHolder
import com.obnevio.oldEverTask.R

@SuppressLint("ViewConstructor")
class FontStyleView : ScrollView, View.OnClickListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Each view is looked up on first use, which comes after init has inflated the layout into
     * this view, so findViewById can find it.
     */
    private val highlightView: FontHighlightView by lazy {
        findViewById(R.id.highlight)
    }
    private val boldIcon: ImageView by lazy {
        findViewById(R.id.blod)
    }
    private val italicsIcon: ImageView by lazy {
        findViewById(R.id.italics)
    }
    private val underlineIcon: ImageView by lazy {
        findViewById(R.id.underline)
    }
    private val strikethroughIcon: ImageView by lazy {
        findViewById(R.id.strikethrough)
    }
    private val alignLeftIcon: ImageView by lazy {
        findViewById(R.id.align_left)
    }
    private val alignRightIcon: ImageView by lazy {
        findViewById(R.id.align_right)
    }
    private val alignMiddleIcon: ImageView by lazy {
        findViewById(R.id.align_middle)
    }
    private val quoteIcon: ImageView by lazy {
        findViewById(R.id.quote)
    }
    private val headingIcon: ImageView by lazy {
        findViewById(R.id.heading)
    }
    private val fontSizeText: TextView by lazy {
        findViewById(R.id.tv_font_size)
    }
    private val fontColorCard: CardView by lazy {
        findViewById(R.id.cv_font_color)
    }
    private val fontWeightLayout: LinearLayout by lazy {
        findViewById(R.id.font_weight)
    }
    private val activeColor: Int by lazy {
        Color.parseColor("#00BF66")
    }

    /**
     * Every id here gets this view as its click listener at construction. R.id.font_weight is also
     * re-bound or cleared later by applyStyle, depending on whether headings are enabled.
     */
    private val clickIds = arrayOf(
        R.id.blod,
        R.id.italics,
        R.id.underline,
        R.id.strikethrough,
        R.id.delete,
        R.id.outdent,
        R.id.indent,
        R.id.font_size,
        R.id.align_right,
        R.id.color,
        R.id.font_weight,
        R.id.align_left,
        R.id.align_middle,
        R.id.quote
    )

    /**
     * Defaults to a no-op, so onClick can call it without a null check.
     */
    var trackDataCallback: (String) -> Unit = {}
    /**
     * While this is null, command taps only report tracking and do nothing else, and the dialogs
     * are still opened with a null dispatcher.
     */
    var dispatcher: FormattingBarView.CeCommandDispatcher? = null
    /**
     * Hands the given callback to the dialog and seeds it with the heading tag set by applyStyle.
     * Before any style is applied the tag is null, so FontWeight.T's value is used instead.
     */
    private val headingPicker: ((String) -> Unit) -> Unit = { call ->
        context?.let { it ->
            FontStyleDialog(
                it,
                3,
                dispatcher,
                headingIcon.tag as? String ?: FontWeight.T.value, call
            ).show()
        }
    }
    private val fontSizePicker: () -> Unit = {
        context?.let { it ->
            val size = fontSizeText.text.toString()
            FontStyleDialog(
                it,
                2,
                dispatcher, size
            ).show()
        }
    }
    private val fontColorPicker: () -> Unit = {
        context?.let { it ->
            val color = fontColorCard.cardBackgroundColor.defaultColor.toString()
            FontStyleDialog(it, 1, dispatcher, color).show()
        }
    }

    init {
        // attachToRoot is true, so the layout's root becomes this ScrollView's single child.
        LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        clickIds.forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    private fun iconTint(enabled: Boolean): Int {
        // Active flags get the fixed highlight colour, and inactive ones get the toolbar icon
        // colour resource.
        return if (enabled) activeColor else context.getColor(R.color.supernote_edit_bar_icon)
    }

    fun hideHighlight() {
        // Returns early in effect when already gone, so repeated calls leave the view unchanged.
        if (highlightView.visibility != View.GONE) {
            highlightView.visibility = View.GONE
        }
    }

    fun isHighlightVisible(): Boolean {
        return highlightView.visibility == View.VISIBLE
    }

    fun applyStyle(holder: StyleStateHolder) {
        val styleState = holder.styleState

        // Each toggle icon is tinted from its own flag in styleState, so a true flag shows as
        // active.
        boldIcon.drawable.setTint(iconTint(styleState.bold))
        italicsIcon.drawable.setTint(iconTint(styleState.italic))
        underlineIcon.drawable.setTint(iconTint(styleState.underline))
        strikethroughIcon.drawable.setTint(iconTint(styleState.strikeThrough))
        alignLeftIcon.drawable.setTint(iconTint(styleState.justifyLeft))
        alignRightIcon.drawable.setTint(iconTint(styleState.justifyRight))
        alignMiddleIcon.drawable.setTint(iconTint(styleState.justifyCenter))
        quoteIcon.drawable.setTint(iconTint(styleState.blockQuote))


        val styleValue = holder.styleValue
        // 更新标题类别
        headingIcon.tag = styleValue.heading
        // Only H1, H2 and H3 get their own icon. Any other heading value, null included, shows
        // ic_t and rewrites the tag to T's value. This keeps the tag read by headingPicker to one
        // of these four values.
        val resID = when (styleValue.heading) {
            FontWeight.H1.value -> {
                R.drawable.ic_h1
            }
            FontWeight.H2.value -> {
                R.drawable.ic_h2
            }
            FontWeight.H3.value -> {
                R.drawable.ic_h3
            }
            else -> {
                headingIcon.tag = FontWeight.T.value
                R.drawable.ic_t
            }
        }
        headingIcon.setImageResource(resID)

        // 字体大小
        fontSizeText.text = styleValue.fontSize?.toString() ?: " "

        // 颜色
        styleValue.foreColor?.also {
            // When foreColor is null, the card keeps whatever colour it had before.
            fontColorCard.setCardBackgroundColor(Color.parseColor(it))
        }
        // 更新标题样式按钮状态
        runCatching {
            // Reading enabledState runs inside runCatching. If that read throws, the heading
            // control keeps its previous listener and alpha.
            val enabledStyle = holder.enabledState
            if (enabledStyle.heading) {
                // Re-registering this restores the click that bindClickListeners set. The 0.5
                // alpha in the other branch dims the control while it ignores taps.
                fontWeightLayout.setOnClickListener(this)
                fontWeightLayout.setAlpha(1.0f)
            } else {
                fontWeightLayout.setOnClickListener(null)
                fontWeightLayout.setAlpha(0.5f)
            }
        }
    }

    /**
     * Opening first passes the colour, this panel's command dispatcher and the given highlight
     * callback to the highlight view, then shows it. The result is true right after opening and
     * false right after hiding.
     */
    fun toggleHighlight(color: Int, dispatcher: FontHighlightView.HighlightDispatcher?): Boolean {
        if (highlightView.visibility == View.GONE) {
            highlightView.setDispatcher(
                color,
                this.dispatcher,
                callback = dispatcher
            )
            highlightView.visibility = View.VISIBLE
        } else {
            hideHighlight()
        }
        return highlightView.visibility == View.VISIBLE
    }

    /**
     * Each branch reports its tracking key before acting. Ids not matched here, including a null
     * view, are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.font_weight -> {
                trackDataCallback("title_classification")
                // trackDataCallback itself is handed to the dialog, so the dialog can report its
                // own selections.
                headingPicker.invoke(trackDataCallback)
            }
            R.id.font_size -> {
                trackDataCallback("click_fontsize")
                fontSizePicker.invoke()
            }
            R.id.color -> {
                trackDataCallback("click_fontcolor")
                fontColorPicker.invoke()
            }
            R.id.blod -> {
                trackDataCallback("bold")
                // The safe calls skip the command when dispatcher or its commands is null, but the
                // tracking key above has already been sent.
                dispatcher?.commands?.toggleBold()
            }
            R.id.italics -> {
                trackDataCallback("italic")
                dispatcher?.commands?.toggleItalic()
            }
            R.id.underline -> {
                trackDataCallback("underline")
                dispatcher?.commands?.toggleUnderline()
            }
            R.id.strikethrough -> {
                trackDataCallback("strikethrough")
                dispatcher?.commands?.toggleStrikethrough()
            }
            R.id.delete -> {
                trackDataCallback("removeformat")
                dispatcher?.commands?.removeFormat()
            }
            R.id.outdent -> {
                trackDataCallback("dedent")
                dispatcher?.commands?.outdent()
            }
            R.id.indent -> {
                trackDataCallback("indentation")
                dispatcher?.commands?.indent()
            }
            R.id.align_right -> {
                trackDataCallback("left_align")
                dispatcher?.commands?.justifyRight()
            }
            R.id.align_left -> {
                trackDataCallback("right_align")
                dispatcher?.commands?.justifyLeft()
            }
            R.id.align_middle -> {
                trackDataCallback("center_align")
                dispatcher?.commands?.justifyCenter()
            }
            R.id.quote -> {
                trackDataCallback("insert_block_quotation")
                dispatcher?.commands?.insertBlockQuote()
            }
        }
    }
}
