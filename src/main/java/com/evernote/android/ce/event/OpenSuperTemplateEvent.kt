package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The page asks to open the template gallery, with the series title and time stamp.
 */
@JsonClass(generateAdapter = true)
data class OpenSuperTemplateEvent(val title: String?, val timeStamp: Long?) : CeEvent()
