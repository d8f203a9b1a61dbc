package com.evernote.ui

/**
 * Header row with an empty subtitle and no notebooks.
 */
class ExpandableHeader(title: String) : ExpandableNotebookItem(title, "", emptyList(), null)
