/*
 * Orders NotebookWorkspaceItem values by updatedOn ascending; each argument is cast, so other
 * types fail.
 */
package com.evernote.database.dao

class CreatedAscComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as NotebookWorkspaceItem).updatedOn,
            (b as NotebookWorkspaceItem).updatedOn
        )
    }
}
