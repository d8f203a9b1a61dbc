/*
 * Result of a notebook template apply: the notebook's identity plus the first note's GUID and
 * type.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNotebookApplyResult(
    val firstNoteGuid: String?,
    val notebookGuid: String?,
    val notebookName: String?,
    val isFirstNoteSuperNote: Boolean
): TemplateApplyResult()
