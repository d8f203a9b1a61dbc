/*
 * Maps a ChangeSortOrder action to its reverse flag for Rx streams.
 */
package com.evernote.messaging.notesoverview

object ActionValueFunction : io.reactivex.functions.Function<SharedWithMeAction.ChangeSortOrder, Boolean> {

    override fun apply(o: SharedWithMeAction.ChangeSortOrder) = o.reverse
}
