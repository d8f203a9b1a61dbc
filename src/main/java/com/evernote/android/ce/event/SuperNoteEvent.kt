/*
 * Moshi-serializable event carrying a single boolean flag named special.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperNoteEvent(
        val special: Boolean
) : CeEvent()
