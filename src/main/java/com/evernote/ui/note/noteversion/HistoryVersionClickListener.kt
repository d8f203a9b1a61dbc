/*
 * On a click, opens the version detail for the clicked position in the fragment, then records a
 * click_version_list event carrying the note guid and the account's user id.
 */
package com.evernote.ui.note.noteversion

import com.evernote.client.tracker.Tracker2

class HistoryVersionClickListener(private val fragment: HistoryListFragment) : HistoryListAdapter.OnPositionClickListener {
    override fun onPositionClick(position: Int) {
        with(fragment) { gotoVersionDetail(position) }
        Tracker2.trackEvent("RTE",
            "click_version_list", "",
            "note_id=${with(fragment) { requireGuid() }},user_id=${fragment.account.userId}"
        )
    }

}
