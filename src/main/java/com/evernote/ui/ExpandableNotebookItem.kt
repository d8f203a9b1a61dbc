package com.evernote.ui

/**
 * A group row of the notebook picker: a title, a subtitle, the notebooks under it and an optional payload.
 */
open class ExpandableNotebookItem(
    val title: String,
    val subtitle: String,
    val items: List<NotebookItem>,
    val payload: Any?
)
