/*
 * Link-open request decoded from JSON; href may be null and sharing defaults to false.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CeOpenLink(
    val href: String?,
    val module: CeApp,
    val sharing: Boolean = false,
    val version: String)
