/*
 * List adapter that renders SuperNoteOption entries as single text rows for the options dialog. It
 * copies the given list once, then shows each option's subtitle when set, otherwise its title
 * resource, and colors the text by enabled and checked state.
 */
package com.obnevio.supernote.note.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.oldEverTask.R

/**
 * Generic adapter used for showing a list of options.
 */
class OptionsAdapter(
  private val context: Context?,
  list: List<SuperNoteOption>
) : BaseAdapter() {

  /**
   * A private copy, so later changes to the caller's list do not change the rows.
   */
  private val options = ArrayList<SuperNoteOption>()

  init {
    options.addAll(list)
  }

  override fun getItem(position: Int): Any? {
    return when {
      position < 0 || position >= options.size -> null
      else -> options[position]
    }
  }

  override fun getItemId(position: Int): Long {
    return -1
  }

  override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
    val view: View? = v ?: View.inflate(context, R.layout.simple_list_item_1, null)
    if (view is TextView) {
      val tv = view
      if (position >= 0 && position < options.size) {
        val option = options[position]
        // The subtitle wins over titleRes; options from the resource constructor have a null
        // subtitle.
        if (option.subtitle.isNullOrEmpty()) {
          tv.setText(option.titleRes)
        } else {
          tv.text = option.subtitle
        }
        context?.let {
          // Checked gives green only when the option is enabled; a disabled option is grayed
          // whether or not it is checked.
          val colorRes = when {
            option.enabled && option.checked -> R.color.green_primary
            option.enabled -> R.color.yxcommon_day_ff000000_1
            else -> R.color.yxcommon_day_33000000_1
          }
          tv.setTextColor(ContextCompat.getColor(it, colorRes))
        }
        tv.isClickable = !option.enabled
      }
    }
    return view!!
  }

  override fun getCount(): Int {
    return options.size
  }
}
