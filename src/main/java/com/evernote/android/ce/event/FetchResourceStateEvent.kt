/*
 * Event holding a single hash string, mapped to and from JSON.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FetchResourceStateEvent(val hash: String) : CeEvent()
