/*
 * Moshi-serializable event holding a position, the code block languages to offer, and an index.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowLanguageSelectMenuEvent(
        val pos: Int,
        val languages: List<CodeBlockLanguage>,
        val index: Int
) : CeEvent()
