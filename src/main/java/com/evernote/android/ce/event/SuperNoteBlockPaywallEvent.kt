/*
 * Moshi-serializable event carrying a single code string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SuperNoteBlockPaywallEvent(val code: String) : CeEvent()
