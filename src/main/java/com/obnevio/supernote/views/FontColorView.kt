/*
 * Shows a grid of color swatches and sends the tapped color string as a text foreground color, a
 * smart-table header foreground or a smart-table header background. Which of these it sends is
 * fixed by the FormatSource given when the view is built. The dispatcher's commands receive each
 * choice. The inner adapter keeps one selected index, which both setCurrentColor and taps change.
 * Each change redraws every cell through notifyDataSetChanged. Cells whose string is in
 * recentColors get an extra stroke ring unless they are the selected one.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.oldEverTask.R
import format.FormatSource

/**
 * 前景色选择
 */
class FontColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    val formattingBar: FormattingBarView.CeCommandDispatcher?,
    type: FormatSource = FormatSource.SUPER_NOTE,
    event: EditTableColumnTitleEvent? = null,
) : LinearLayout(
    context,
    null,
    defStyle
) {

    /**
     * Palette whose array order defines adapter positions, so the selected index and each click
     * refer to entries here.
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
        "",
        "",
        "",
        "",
    )

    /**
     * Matched by string equality against palette entries in getView; it is only read in this
     * class, through contains.
     */
    private val recentColors = arrayListOf("", "", "", "")
    /**
     * Used as the stroke color for recent cells and as the ring color when the selected palette
     * entry is an empty string.
     */
    private val defaultColor = ""
    /**
     * Resolved lazily through the provider; its first access is in init, right after the layout
     * has been inflated into this view.
     */
    private val gridView by lazy(ColorGridViewProvider(this))

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_color, this, true)
        // The adapter captures type and event once, so the target of every later click is fixed
        // for this view's lifetime.
        gridView.adapter = InnerAdapter(getContext(), colors, type, event)
    }

    /**
     * If no palette entry parses to foreColor, the adapter's selection becomes -1 and no cell is
     * drawn as selected.
     */
    fun setCurrentColor(foreColor: Int) {
        (gridView.adapter as InnerAdapter).selectColor(foreColor)
    }

    private inner class InnerAdapter(
        private val context: Context,
        val colors: Array<String>,
        val type: FormatSource,
        val event: EditTableColumnTitleEvent?,
    ) : BaseAdapter() {

        /**
         * Starts at 0, so the first swatch looks selected until setCurrentColor or a click changes
         * it; -1 means nothing is selected.
         */
        private var selectedPosition = 0

        override fun getCount(): Int {
            return colors.size
        }

        override fun getItem(position: Int): Any {
            return colors[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Linear scan of parsed ints where the first match wins; if entries 3 and 7 parse to the
         * same int, index 3 is selected.
         */
        fun selectColor(foreColor: Int) {
            var mSelectedPosition = -1
            for (i in colors.indices) {
                if (foreColor == Color.parseColor(colors[i])) {
                    mSelectedPosition = i
                    break
                }
            }
            selectedPosition = mSelectedPosition
            this.notifyDataSetChanged()
        }

        @SuppressLint("ViewHolder")
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // A fresh item view is inflated on every call and convertView is ignored, which the
            // SuppressLint above acknowledges.
            val view = LayoutInflater.from(context).inflate(R.layout.item_view_font_color, parent, false)
            val imageView = view.findViewById<RoundedImageView>(R.id.color_item)
            val imageBorder = view.findViewById<RoundedImageView>(R.id.color_border)
            val itemStrokeView = view.findViewById<RoundedImageView>(R.id.color_stroke)
            val container = view.findViewById<RoundedImageView>(R.id.color_container)

            imageBorder.setImageDrawable(ColorDrawable(Color.WHITE))
            // A selected cell gets the container ring below instead, so no cell shows both the
            // stroke ring and the selection ring.
            if (recentColors.contains(colors[position]) && selectedPosition != position) {
                itemStrokeView.setImageDrawable(ColorDrawable(Color.parseColor(defaultColor)))
                itemStrokeView.visibility = View.VISIBLE
            } else {
                itemStrokeView.visibility = View.GONE
            }
            imageView.setImageDrawable(ColorDrawable(Color.parseColor(colors[position])))
            // Painting the container in the swatch's color forms the selection ring; every other
            // cell gets a white container.
            if (selectedPosition == position) {
                container.setImageDrawable(
                    ColorDrawable(
                        Color.parseColor(
                            if (colors[position] == "") defaultColor else colors[position]
                        )
                    )
                )
            } else {
                container.setImageDrawable(ColorDrawable(Color.WHITE))
            }
            // Smart-table clicks without an event send no command, and FormatSource values not
            // listed send nothing. The tapped cell is still marked as selected in every case.
            view.setOnClickListener {
                when (type) {
                    FormatSource.SUPER_NOTE -> {
                        formattingBar?.commands?.setForeColor(colors[position])
                    }
                    FormatSource.SMART_TABLE -> {
                        if (event != null) {
                            formattingBar?.commands?.setSmartTableHeaderForeColor(
                                event.pos, event.column, colors[position]
                            )
                        }
                    }
                    FormatSource.SMART_TABLE_BG -> {
                        if (event != null) {
                            formattingBar?.commands?.setSmartTableHeaderBackgroundColor(
                                event.pos, event.column, colors[position]
                            )
                        }
                    }
                    else -> {}
                }
                // The selection moves after dispatch and the whole grid redraws, so the previous
                // ring disappears.
                selectedPosition = position
                notifyDataSetChanged()
            }
            return view
        }
    }
}
