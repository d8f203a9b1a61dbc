/*
 * Event holding a module name, emptiness flag and version string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentChangedCeEvent(val module: String, val isEmpty: Boolean, val version: String) : CeEvent()
