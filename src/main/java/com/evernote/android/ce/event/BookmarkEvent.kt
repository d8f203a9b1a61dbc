/*
 * Event recording a URL, a type and an integer position, with a Moshi-generated JSON adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkEvent(
    val url: String,
    val type: String,
    val pos: Int
) : CeEvent()
