package com.obnevio.mindmap.link

/**
 * A section header in the note search list: a title and an optional subtitle.
 */
data class SearchTitleItem(val title: String, val subtitle: String? = null)
