/*
 * Result of applying a note template: the note GUID and which kind of note it is.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNoteApplyResult(
    val noteGuid: String?,
    val isSpaceNote: Boolean,
    val isSuperNote: Boolean
): TemplateApplyResult()
