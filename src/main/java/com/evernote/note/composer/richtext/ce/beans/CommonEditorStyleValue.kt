package com.evernote.note.composer.richtext.ce.beans

/**
 * The style values at the web editor's selection, as its "value" section reports them (read by Gson);
 * null where the editor sent none.
 */
data class CommonEditorStyleValue(
    val heading: String? = null,
    val fontSize: Int? = null,
    val foreColor: String? = null,
    val highlight: String? = null
)
