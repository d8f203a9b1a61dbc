package com.evernote.messaging.notesoverview

/**
 * Pulls the reverse flag out of a ChangeSortOrder action.
 */
object ActionValueFunction : wi.j_2<SharedWithMeAction.ChangeSortOrder, Boolean> {

    override fun apply(o: SharedWithMeAction.ChangeSortOrder) = o.reverse
}
