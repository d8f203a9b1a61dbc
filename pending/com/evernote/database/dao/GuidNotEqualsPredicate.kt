package com.evernote.database.dao

import app.sync.model.NotebookModel
import functions.Condition

/**
 * Casts each element to NotebookModel, so non-notebook input throws. Keeps only items whose guid
 * differs.
 */
internal class GuidNotEqualsPredicate<T>(private val guid: String) : Condition<T> {
    override fun test(notebookModel: T): Boolean {
        return (notebookModel as NotebookModel).guid != guid
    }
}
