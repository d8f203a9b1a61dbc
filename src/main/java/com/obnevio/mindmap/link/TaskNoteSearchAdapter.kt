/*
 * Refills the note search list with one header item followed by the returned entries, then tells
 * the view whether any entries arrived. When hasMore is set, the header is a recent-notes title.
 * Otherwise, it is a notes title plus a click-to-insert hint.
 */
package com.obnevio.mindmap.link

import androidx.annotation.StringRes
import com.evernote.Evernote
import com.evernote.task.model.TaskEntryList
import com.obnevio.oldEverTask.R
import task.presenter.TaskSearchPresenter
import task.view.TaskSearchView

/**
 * note search view init and update class, 1. no search reset, 2. search result listview
 */

class TaskNoteSearchAdapter(view: TaskSearchView) : TaskSearchPresenter(view) {

    fun searchType(): Int {
        return 8
    }

    private fun loadString(@StringRes res_id: Int): String {
        return Evernote.getAppContext().getString(res_id)
    }

    override fun applyResults(taskNoteSearchWrapper: TaskEntryList) {

        // Clearing first stops results from piling up across successive searches.
        adapter.clear()
        val searchItem: SearchTitleItem
        if (taskNoteSearchWrapper.hasMore) {
            // recent header
            searchItem = SearchTitleItem(loadString(R.string.recently_note))
        } else {
            // header
            searchItem = SearchTitleItem(
                loadString(R.string.notes_content),
                loadString(R.string.click_to_insert_note)
            )
        }
        adapter.add(searchItem)

        // body
        val b = taskNoteSearchWrapper.entries
        if (b != null) {
            adapter.addAll(b)
        }

        // The header is always present, so a size above 1 means at least one entry; three entries
        // give size 4 and onResultsUpdated(true, false, hasMore), while null or empty entries give
        // size 1 and (false, true, hasMore).
        val adapterSize = adapter.size
        var validResults = false
        if (adapterSize > 1) {
            validResults = true
        }
        view.onResultsUpdated(validResults, !validResults, taskNoteSearchWrapper.hasMore)

    }
}
