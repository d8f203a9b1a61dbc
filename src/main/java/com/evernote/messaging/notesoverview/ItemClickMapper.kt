package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem
import io.reactivex.functions.Function

/**
 * Used to convert a click action on a View to a SharedWithMeItem. This is used by [SharedWithMeAdapter]
 */
class ItemClickMapper(private val item: SharedWithMeItem) : Function<Unit, SharedWithMeItem> {
    /**
     * The click itself carries no data; every click maps to the item bound when the stream was
     * made.
     */
    override fun apply(unit: Unit): SharedWithMeItem {
        return item
    }
}
