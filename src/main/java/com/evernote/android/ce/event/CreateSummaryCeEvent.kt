/*
 * Event carrying a single summary string, serializable to JSON through Moshi's adapter annotation.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateSummaryCeEvent(val summary: String) : CeEvent()
