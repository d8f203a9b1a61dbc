package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * A mind map node link: its type ("note" or a web link), title and URL.
 */
@JsonClass(generateAdapter = true)
data class OpenNodeLinkEvent(val type: String?, val title: String?, val url: String?) : CeEvent()
