package com.evernote.note.composer.richtext.ce.beans

/**
 * Which style controls the web editor allows at the selection, as its "enabled" section reports them.
 */
data class CommonEditorStyleEnabledState(
    val heading: Boolean = false
)
