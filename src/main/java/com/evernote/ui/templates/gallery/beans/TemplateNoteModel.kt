/*
 * Template note record filled by Gson, which maps lowercase JSON keys such as noteid and
 * editortype to these fields; only title and noteId are declared nullable.
 */
package com.evernote.ui.templates.gallery.beans

import com.google.gson.annotations.SerializedName

data class TemplateNoteModel(
    @field:SerializedName("title")
    val title: String?,
    @field:SerializedName("noteid")
    val noteId: String?,
    @field:SerializedName("noteurl")
    val noteUrl: String,
    @field:SerializedName("version")
    val version: String,
    @field:SerializedName("editortype")
    val editorType: String,
    @field:SerializedName("content")
    val content: String
)
