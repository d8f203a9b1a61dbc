package com.evernote.ui.templates.gallery.beans

import md.a_2

/**
 * Field names follow the lowercase keys in the a_2 annotations; only title and noteId may be
 * absent.
 */
data class TemplateNoteModel(
    @field:a_2("title")
    val title: String?,
    @field:a_2("noteid")
    val noteId: String?,
    @field:a_2("noteurl")
    val noteUrl: String,
    @field:a_2("version")
    val version: String,
    @field:a_2("editortype")
    val editorType: String,
    @field:a_2("content")
    val content: String
)
