package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * An attachment block was tapped: its resource hash, URL, MIME type and load state.
 */
@JsonClass(generateAdapter = true)
data class OpenAttachmentMenuEvent(val hash: String, val url: String, val mime: String, val state: String?) : CeEvent()
