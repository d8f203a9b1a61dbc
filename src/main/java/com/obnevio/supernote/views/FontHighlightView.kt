/*
 * Shows a grid of highlight swatches in which one entry, an empty string, stands for removing the
 * highlight. A tap sends the chosen string either as a note highlight, while also showing the
 * keyboard, or as a smart-table header highlight. The tap then marks the cell as selected and
 * reports the string to an optional callback. The dispatcher, type, event and callback all start
 * empty and are filled by setDispatcher. Until then a tap only moves the selection.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.KeyboardUtils
import com.obnevio.oldEverTask.R
import format.FormatSource

class FontHighlightView : LinearLayout {

    /**
     * Null until setDispatcher runs; the click handler uses safe calls, so taps before that send
     * nothing.
     */
    private var formattingBar: FormattingBarView.CeCommandDispatcher? = null

    private var event: EditTableColumnTitleEvent? = null

    private var callback: HighlightDispatcher? = null

    /**
     * Positions here index both clicks and the adapter's selection; the empty entry is drawn as a
     * clear icon, not a color.
     */
    private val colors = arrayOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
    )

    /**
     * Defaults to SUPER_NOTE, so without setDispatcher a tap takes the note-highlight branch.
     */
    private var type: FormatSource = FormatSource.SUPER_NOTE

    /**
     * findViewById works only after inflation, which is why every constructor inflates before
     * calling setupGridView.
     */
    private val gridView by lazy { findViewById<GridView>(R.id.color) }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_font_highlight, this, true)
        setupGridView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_font_highlight, this, true)
        setupGridView()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_font_highlight, this, true)
        setupGridView()
    }

    private fun setupGridView() {
        gridView.adapter = HighlightColorAdapter(context, colors)
        // Measures the root view so its measured height can be copied onto the grid's layout
        // params. Reassigning layoutParams only when the height differs avoids a needless layout
        // request.
        rootView.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        gridView.run {
            val params = layoutParams
            if (params != null) {
                if (params.height != rootView.measuredHeight) {
                    params.height = rootView.measuredHeight
                    layoutParams = params
                }
            }
        }
        gridView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                if (type == FormatSource.SUPER_NOTE) {
                    formattingBar?.commands?.setHighlight(colors[position])
                    // 这里控制弹出输入栏
                    KeyboardUtils.showKeyboard(this.context, this)
                } else if (type == FormatSource.SMART_TABLE) {
                    // The event is a mutable property, so Kotlin cannot smart-cast it after the
                    // null check, hence the !! below.
                    if (event != null) {
                        formattingBar?.commands?.setSmartTableHeaderHighlight(
                            event!!.pos, event!!.column, colors[position]
                        )
                    }
                }
                (gridView.adapter as? HighlightColorAdapter)?.setSelectedPosition(position)
                // The callback fires after dispatch and selection for every type, including types
                // that send no command.
                callback?.onColorSelected(colors[position])
            }
    }

    /**
     * Redraws all cells when the configuration changes, before passing the change to the
     * superclass.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        (gridView.adapter as? HighlightColorAdapter)?.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Every call replaces all four references, so omitting event or callback clears earlier
     * values. A currentColor of -1, or one with no palette match, leaves the current selection
     * unchanged.
     */
    fun setDispatcher(
        currentColor: Int = -1,
        editor: FormattingBarView.CeCommandDispatcher?,
        type: FormatSource = FormatSource.SUPER_NOTE,
        event: EditTableColumnTitleEvent? = null,
        callback: HighlightDispatcher? = null
    ) {
        this.type = type
        this.formattingBar = editor
        this.event = event
        this.callback = callback
        if (currentColor != -1) {
            var position = -1
            for (i in colors.indices) {
                if (Color.parseColor(colors[i]) == currentColor) {
                    position = i
                    break
                }
            }
            if (position != -1) {
                (gridView.adapter as? HighlightColorAdapter)?.setSelectedPosition(position)
            }
        }
    }

    /**
     * Replaces only the callback and keeps the dispatcher, type and event that are already set.
     */
    fun setHighlightChangeCallback(callback: HighlightDispatcher) {
        this.callback = callback
    }

    private class HighlightColorAdapter(private val context: Context, private val arrColors: Array<String>) : BaseAdapter() {
        /**
         * Starts at 0, so the first cell counts as selected until setSelectedPosition changes it.
         */
        private var selectedPosition = 0

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return arrColors.size
        }

        override fun getItem(position: Int): Any {
            return arrColors[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view = LayoutInflater.from(context).inflate(R.layout.item_view_font_highlight, parent, false)
            val imageView = view.findViewById<RoundedImageView>(R.id.color_item)
            val imageBorder = view.findViewById<RoundedImageView>(R.id.color_border)
            val container = view.findViewById<RoundedImageView>(R.id.color_container)

            imageBorder.setImageDrawable(ColorDrawable(Color.WHITE))
            // The selection ring is set only for non-empty entries, so the clear cell never shows
            // a ring even when it is selected.
            if (arrColors[position].isEmpty()) {
                // 空字符串表示取消高亮
                imageView.setImageResource(R.drawable.ic_highlight_clean)
            } else {
                imageView.setImageDrawable(ColorDrawable(Color.parseColor(arrColors[position])))
                if (selectedPosition == position) {
                    container.setImageDrawable(ColorDrawable(Color.parseColor(arrColors[position])))
                } else {
                    container.setImageDrawable(ColorDrawable(Color.WHITE))
                }
            }
            return view
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda to setDispatcher or
     * setHighlightChangeCallback.
     */
    fun interface HighlightDispatcher {
        fun onColorSelected(color: String)
    }
}
