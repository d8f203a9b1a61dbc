/*
 * RxJava filter test that passes only NotebookModel items whose guid differs from the stored guid;
 * each item is cast to NotebookModel.
 */
package com.evernote.database.dao

import app.sync.model.NotebookModel
import io.reactivex.functions.Predicate

internal class GuidNotEqualsPredicate<T>(private val guid: String) : Predicate<T> {
    override fun test(notebookModel: T & Any): Boolean {
        return (notebookModel as NotebookModel).getGuid() != guid
    }
}
