/*
 * Result of a space template apply; errorCode stays null unless it is set.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceApplyResult(
    val spaceGuid: String?,
    val spaceName: String?,
    val errorCode: Int? = null
): TemplateApplyResult()
