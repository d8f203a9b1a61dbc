/*
 * Event naming a block type and a position, with a JSON adapter generated by Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ShowBlockMenuEvent(val blockType: String, val pos: Int) : CeEvent()
