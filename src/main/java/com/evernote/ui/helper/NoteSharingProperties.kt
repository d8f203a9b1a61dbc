package com.evernote.ui.helper

/**
 * The properties of a note we need for sharing process
 */
data class NoteSharingProperties(
        private val title: String?,
        val shareDateMs: Long,
        val url: String?
) {
    /**
     * Placeholder with no title or url and a shareDateMs of -1.
     */
    companion object {
        @JvmStatic
        val EMPTY = NoteSharingProperties(null, -1, null)
    }
}
