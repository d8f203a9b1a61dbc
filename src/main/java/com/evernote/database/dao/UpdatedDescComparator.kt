/*
 * Orders NotebookWorkspaceItem values by updatedOn descending by swapping the arguments; each is
 * cast, so other types fail.
 */
package com.evernote.database.dao

class UpdatedDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (b as NotebookWorkspaceItem).updatedOn,
            (a as NotebookWorkspaceItem).updatedOn
        )
    }
}
