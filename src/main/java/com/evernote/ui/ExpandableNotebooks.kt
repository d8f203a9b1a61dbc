/*
 * Expandable item with an empty subtitle and the given items, keeping an optional notebook
 * alongside.
 */
package com.evernote.ui

class ExpandableNotebooks(title: String, val notebook: NotebookItem?, items: List<NotebookItem>) : ExpandableNotebookItem(title, "", items, null)
