/*
 * Event with a resource hash, url and new name, serialized by Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResourceRenameEvent(val hash: String, val url: String, val newname: String) : CeEvent()
