package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * An attachment block was tapped: its resource hash, URL, MIME type and load state, the block's
 * position, the resource reference and the shown file name.
 */
@JsonClass(generateAdapter = true)
data class OpenAttachmentMenuEvent(val hash: String, val url: String, val mime: String, val state: String?,
                                   val pos: Int = -1, val reference: String? = null, val filename: String? = null) : CeEvent()
