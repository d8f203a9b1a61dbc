package com.evernote.ui

import ij.MenuDataSource

/**
 * Header row with an empty subtitle, built on MenuDataSource.
 */
class ExpandableHeader(title: String) : ExpandableNotebookItem(title, "", MenuDataSource, null)
