package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Whether the mind map toolbar is hidden.
 */
@JsonClass(generateAdapter = true)
data class MindMapToolbarStatusEvent(val hidden: Boolean?) : CeEvent()
