/*
 * Event carrying a read-only flag and a version string, both required.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionDeniedCeEvent(
        val readOnly: Boolean,
        val version: String
) : CeEvent()
