/*
 * Shows four heading-weight icons in a list, highlights the one matching the current value and
 * reacts to taps. The init block inflates the layout and builds one InnerBean per map entry, each
 * holding a click callback. The adapter draws each bean as a tinted ImageView and calls that
 * callback when the row is tapped. A tap moves the check mark to the tapped row, redraws the list,
 * reports the chosen weight's value to the caller and then passes the heading to the dispatcher's
 * commands.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.graphics.drawable.DrawableCompat

import com.obnevio.oldEverTask.R

import app.composer.FontWeight
import android.utils.dpToPx
import app.ui.ThemeHelper

class FontWeightView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0,
        internal val formattingListener: FormattingBarView.CeCommandDispatcher,
        private val currentValue: String,
        internal val onWeightSelected: (value: String) -> Unit) : LinearLayout(context, null, defStyle) {

    // Icon resource of each list row mapped to the font weight it applies
    private val weightMap: MutableMap<Int, FontWeight> = mutableMapOf(
            R.drawable.ic_h1_item to FontWeight.H1,
            R.drawable.ic_h2_item to FontWeight.H2,
            R.drawable.ic_h3_item to FontWeight.H3,
            R.drawable.ic_t_item to FontWeight.T
    )
    /**
     * Lazy, so the lookup first runs in init after the layout has been inflated into this view;
     * the list does not exist before that.
     */
    private val listView by lazy { findViewById<ListView>(R.id.listView) }
    internal var adapter: FontWeightAdapter? = null
    internal val items = ArrayList<InnerBean>()

    /**
     * fontWeight holds a drawable resource id taken from weightMap, not a weight, and block
     * receives the tapped row's position.
     */
    internal data class InnerBean(val fontWeight: Int = 0, var isChecked: Boolean = false, val block: ((Int)-> Unit)? = null)

    internal class FontWeightAdapter(private val context: Context,
                                    val data: ArrayList<InnerBean>) : BaseAdapter() {

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        // A new ImageView is built on every call and convertView is not reused, so each row takes
        // its icon and tint from the current bean state.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val imageView = ImageView(context)
            imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.dpToPx(80))
            val drawable: Drawable = DrawableCompat.wrap(context.resources.getDrawable(data[position].fontWeight))
            // Checked rows are green in both themes, while unchecked rows take a light or dark
            // grey depending on the theme.
            if (data[position].isChecked) {
                drawable.setTint(Color.parseColor("#00BF66"))
            }else {
                if (ThemeHelper.isDarkTheme()) {
                    drawable.setTint(Color.parseColor("#CCCCCC"))
                }else {
                    drawable.setTint(Color.parseColor("#4D4D4D"))
                }
            }
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageView.setImageDrawable(drawable)
            imageView.setOnClickListener {
                data[position].block?.let {
                    it(position)
                }
            }
            return imageView
        }

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_weight, this, true)
        items.clear()
        weightMap.forEach {
            // If currentValue matches no weight's value, no row starts checked.
            val checked = currentValue == it.value.value
            val bean = InnerBean(it.key, checked) { position ->
                val font = it.value
                // For example, tapping position 2 sets row 2 to checked and rows 0, 1 and 3 to
                // unchecked, so at most one row stays checked.
                items.forEachIndexed { index, item -> item.isChecked = index == position }
                adapter?.notifyDataSetChanged()
                // The caller is told of the new weight before the editor is touched, and is told
                // even when no editor is attached.
                onWeightSelected(font.value)
                formattingListener.commands?.setHeading(font)
            }
            items.add(bean)
        }
        adapter = FontWeightAdapter(context, items)
        // The divider colour follows the theme, and the divider height is fixed at 1 dp.
        if (ThemeHelper.isDarkTheme()) {
            listView.divider = ColorDrawable(Color.parseColor("#FF525256"))
        }else {
            listView.divider = ColorDrawable(Color.parseColor("#EBEBEB"))
        }
        listView.dividerHeight = context.dpToPx(1)
        listView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }
}
