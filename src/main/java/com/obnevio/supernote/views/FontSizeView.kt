/*
 * Lists font sizes as tappable rows and marks the one that equals the current size.
 * setCurrentFontSize rebuilds the shared items list from sizes, attaches a new adapter and sets a
 * touch listener on this view. Each row's click block is a FontSizeSelectionHandler bound to this
 * view and is called with the row index. setDispatcher only records the target type and table
 * event; it does not rebuild the rows.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.oldEverTask.R
import format.FormatSource
import app.notebook.NotebookDbUtil

class FontSizeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    internal val formattingBar: FormattingBarView.CeCommandDispatcher?,
) : LinearLayout(context, null, defStyle) {

    /**
     * Source of the rows; items mirrors it one to one and in the same order.
     */
    private val sizes = arrayOf<Int>()

    /**
     * Compared with each size's toString, so "16" checks the row for 16 but "16.0" checks none.
     */
    private var currentSize = ""
    internal var type: FormatSource = FormatSource.SUPER_NOTE
    internal var event: EditTableColumnTitleEvent?=null

    /**
     * fontSize and isChecked drive the rendering; block is the row's click action and receives the
     * row index, not the size.
     */
    data class InnerBean(
        val fontSize:Int = 0,
        var isChecked: Boolean =false,
        val block: ((Int) -> Unit)? = null
    )

    private val listView:ListView by lazy(FontSizeListViewProvider(this))

    /**
     * The same list instance is cleared and refilled on each rebuild; every adapter built from it
     * keeps that reference.
     */
    internal val items = ArrayList<InnerBean>()

    fun setCurrentFontSize(size: String) {
        currentSize = size
        if (items.isNotEmpty()){
            items.clear()
        }
        sizes.forEach {
            // Each row gets its own handler instance, all bound to this view.
            items.add(InnerBean(it,currentSize == it.toString(), FontSizeSelectionHandler(this)))
        }
        /**
         * A new adapter replaces the previous one on every call; adapter stays null until the
         * first call.
         */
        adapter = FontSizeAdapter(context,items)
        listView.adapter = adapter
        adapter?.notifyDataSetChanged()
        /**
         * The listener is reassigned on each rebuild, so repeated calls leave only
         * ParentTouchForwarder attached.
         */
        setOnTouchListener(ParentTouchForwarder);

    }

    /**
     * Property initializers above run first; listView is read only later in setCurrentFontSize,
     * after this inflation.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_size, this, true)
    }

    internal var adapter:FontSizeAdapter? = null

    class FontSizeAdapter(
        private val context:Context,
        val data:ArrayList<InnerBean>
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(id: Int): Long {
            return id.toLong()
        }

        /**
         * Every call builds a new text view and ignores convertView; checked rows use a fixed
         * color and the others a resource color.
         */
        override fun getView(index: Int, convertView: View?, container: ViewGroup): View =
            MediumBoldTextView(context).apply {
                text = data[index].fontSize.toString()
                if (data[index].isChecked) {
                    setTextColor(
                        Color.parseColor("#00BF66")
                    )
                } else {
                    setTextColor(context.resources.getColor(R.color.supernote_font_size))
                }
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                // Text is drawn 2 units smaller than the listed size, so a row for 16 renders at
                // 14.
                textSize = (data[index].fontSize - 2).toFloat()
                gravity = Gravity.CENTER
                // Adds 15dp of vertical padding, converted to pixels, above and below each row.
                setPadding(
                    0,
                    NotebookDbUtil.dpToPx(context, 15),
                    0,
                    NotebookDbUtil.dpToPx(context, 15)
                )
                // Passes the row index; if block is null, the tap does nothing.
                setOnClickListener {
                    data[index].block?.invoke(index)
                }
            }
    }

    fun setDispatcher(
        type: FormatSource = FormatSource.SUPER_NOTE,
        event: EditTableColumnTitleEvent? = null
    ) {
        this.type = type
        this.event = event
    }
}
