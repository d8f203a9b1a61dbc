/*
 * Forwards every text change in the search field to the view model as a RunSearch action.
 */
package com.evernote.messaging.notesoverview

import android.text.Editable
import android.text.TextWatcher

public class FilterTextWatcher(private val fragment: SharedWithMeFragment) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val text = s.toString()
        // Non-empty text removes the child fragment first. Clearing the field leaves the child
        // fragment in place but still runs an empty search.
        if (text.isNotEmpty())
            fragment.removeChildFragment()

        fragment.viewModel.accept(SharedWithMeAction.RunSearch(text))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //NO_OP
    }

    override fun afterTextChanged(s: Editable?) {
        // NO_OP
    }

}
