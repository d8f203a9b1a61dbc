/*
 * Carries a code and version; a plain class, so equality is by identity.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ConvertRteFinishedEvent(val code: Int, val version: String) : CeEvent()
