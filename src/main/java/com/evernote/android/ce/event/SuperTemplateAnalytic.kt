/*
 * Moshi-serializable event holding four non-null strings: category, action, label and event.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperTemplateAnalytic(
        val category: String,
        val action: String,
        val label: String,
        val event: String
) : CeEvent()
