package com.evernote.ui.search

import com.evernote.ui.NoteListFragment

/**
 * The note list of a search (SearchActivity): a note list fragment filtered by the query that the
 * activity hands it; results that come back from the service reload the list.
 */
open class SearchResultsListFragment : NoteListFragment() {

    /** The service returned results for the current query, so the list is loaded again. */
    fun onSearchResultsReceived(query: String?) {
        onRefreshRequested()
    }
}
