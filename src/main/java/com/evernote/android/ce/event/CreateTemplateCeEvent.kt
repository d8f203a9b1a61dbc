/*
 * Event carrying an optional title and a business-note flag, serializable to JSON through Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTemplateCeEvent(val title: String?, val isBusinessNote: Boolean) : CeEvent()
