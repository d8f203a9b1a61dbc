package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * A mind map node was tapped: its position and width on the page and whether it can be cut.
 */
@JsonClass(generateAdapter = true)
data class NodeClickEvent(val x: Double?, val y: Double?, val width: Double?, val canCut: Boolean?) : CeEvent()
