/*
 * Click listener that forwards its bound option to the owning adapter's item-click callback.
 */
package com.evernote.ui.templates.gallery

import android.view.View
import com.evernote.android.ce.binding.OptionsPopupOption

internal class TemplateOptionClickListener(
    private val holder: TemplateOptionsBottomSheetAdapter.TemplateOptionsViewHolder,
    private val option: OptionsPopupOption
) : View.OnClickListener {
    /**
     * Each click reports the option captured at construction, whichever view fired it.
     */
    override fun onClick(view: View) {
        holder.adapter.onItemClick.invoke(option)
    }
}
