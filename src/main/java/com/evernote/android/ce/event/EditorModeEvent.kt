/*
 * Event holding a single mode string, mapped to and from JSON.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditorModeEvent(val mode: String) : CeEvent()
