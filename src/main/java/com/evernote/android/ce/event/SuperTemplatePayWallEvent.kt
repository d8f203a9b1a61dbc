/*
 * Holds the offer, service level and origin of a Moshi-serialized paywall event.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperTemplatePayWallEvent(
        val offer: String,
        val serviceLevel: String,
        val from: String
) : CeEvent()
