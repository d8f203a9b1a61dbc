package com.evernote.ui.search

import android.content.Intent
import android.os.Bundle
import com.evernote.ui.NoteListFragment

/**
 * The note list of a search (SearchActivity): a note list fragment filtered by the query that the
 * activity hands it; results that come back from the service reload the list.
 */
open class SearchResultsListFragment : NoteListFragment() {

    /** The activity hands the query as arguments; the list builds its filter from them as from an intent. */
    override fun onCreate(bundle: Bundle?) {
        if (overrideIntent == null) {
            arguments?.let { overrideIntent = Intent().putExtras(it) }
        }
        super.onCreate(bundle)
    }

    /**
     * A search in a notebook (FILTER_BY 2) or a tag (1) lists what the search finds there: the filter that the list
     * builds from the arguments asks the provider's search URI, as NoteFilter's remote URI gives it for those types.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        noteFilter?.let { it.setFilter(it.type, it.guid, it.linkedNotebookGuid, true, it.isLinked) }
    }

    /** The service returned results for the current query, so the list is loaded again. */
    fun onSearchResultsReceived(query: String?) {
        onRefreshRequested()
    }
}
