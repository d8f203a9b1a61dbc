/*
 * Handles a tap on a font size row. It checks only the row at position, refreshes the list, and
 * then sends the chosen size to the formatting bar's commands according to the view's
 * FormatSource.
 */
package com.obnevio.supernote.views

import format.FormatSource

internal class FontSizeSelectionHandler(private val fontSizeView: FontSizeView) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fontSizeView.items.forEach { it.isChecked = false }
        fontSizeView.items[position].isChecked = true
        fontSizeView.adapter?.notifyDataSetChanged()
        when (fontSizeView.type) {
            // The super note path sends the size as a string, while the table path below sends the
            // raw fontSize value.
            FormatSource.SUPER_NOTE -> fontSizeView.formattingBar?.commands?.setFontSize(fontSizeView.items[position].fontSize.toString())
            FormatSource.SMART_TABLE -> {
                // For tables, a null event sends nothing. A non-null event must have both pos and
                // column set. Other sources only update the checkmarks.
                if (fontSizeView.event != null) {
                    fontSizeView.formattingBar?.commands?.setSmartTableColumnHeaderFontSize(
                        fontSizeView.event!!.pos!!,
                        fontSizeView.event!!.column!!,
                        fontSizeView.items[position].fontSize
                    )
                }
            }
            else -> {}
        }
    }
}
