package com.evernote.note.composer.richtext.ce.beans

/**
 * Which styles are on at the web editor's selection, as its "state" section reports them (read by Gson).
 */
data class CommonEditorStyleState(
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val strikeThrough: Boolean = false,
    val justifyLeft: Boolean = false,
    val justifyCenter: Boolean = false,
    val justifyRight: Boolean = false,
    val blockQuote: Boolean = false,
    val insertOrderedList: Boolean = false,
    val insertUnorderedList: Boolean = false,
    val callOut: Boolean = false
)
