/*
 * A code block language's name and alias, both required when decoded from JSON.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodeBlockLanguage(
    val name: String,
    val alias: String
)
