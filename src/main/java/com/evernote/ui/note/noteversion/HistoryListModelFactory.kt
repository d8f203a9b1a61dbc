/*
 * Builds HistoryListViewModel with the note guid, since the default factory can only call
 * no-argument constructors.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HistoryListModelFactory(
    private val guid: String,
): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a HistoryListViewModel whatever class is requested.
        return HistoryListViewModel(guid) as T
    }
}
