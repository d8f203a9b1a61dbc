/*
 * Event carrying a title, a Long timestamp and a guid string, all required and serializable to
 * JSON through Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTaskSuccessEvent(val title: String, val timeStamp: Long, val guid: String) : CeEvent()
