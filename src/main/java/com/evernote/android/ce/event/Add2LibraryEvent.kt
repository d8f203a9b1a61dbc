/*
 * Event carrying a hash, a URL and a reference, with a Moshi-generated JSON adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Add2LibraryEvent(
    val hash: String,
    val url: String,
    val reference: String
) : CeEvent()
