/*
 * Adds a form element view to a parent and, unless its index is 0, gives it a top margin from the
 * vertical spacing dimension.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.view.ViewGroup
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement
import com.obnevio.oldEverTask.R

class ElementMarginSetter(
    private val index: Int,
    private val context: Context,
    private val parentView: ViewGroup
) : (FormElement) -> Unit {

  override fun invoke(view: FormElement) {
    // The view is added before its margins are read, so its layoutParams come from the parent;
    // params that are not MarginLayoutParams get no margin.
    parentView.addView(view)
    // Every element after the first gets a top margin.
    if (index != 0) {
      (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
          0,
          context.resources.getDimensionPixelSize(R.dimen.ce_form_element_vertical_spacing), 0, 0
      )
    }
  }
}
