/*
 * Event carrying a single hash string, serializable to JSON through Moshi's adapter annotation.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadResourceEvent(val hash: String) : CeEvent()
