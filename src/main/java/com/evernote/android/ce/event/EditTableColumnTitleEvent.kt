/*
 * Carries a table column's pos, column index, current name and text styling as a JSON-mapped
 * event, with the four trailing style strings defaulting to empty.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditTableColumnTitleEvent(
    val pos: Int,
    val column: Int,
    val currentName: String,
    var bold: Boolean,
    var italic: Boolean,
    var underline: Boolean,
    var strike: Boolean,
    val fontsize: Int,
    val forecolor: String = "",
    val highlight: String = "",
    val textalign: String = "",
    val backgroundcolor: String = "",
) : CeEvent()
