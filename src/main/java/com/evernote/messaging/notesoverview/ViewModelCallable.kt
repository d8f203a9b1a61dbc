/*
 * Reads the view model's current sort order on each call.
 */
package com.evernote.messaging.notesoverview

import java.util.concurrent.Callable

class ViewModelCallable(private val viewModel: SharedWithMeViewModel) : Callable<Any> {

    override fun call() = viewModel.getSortOrder()
}
