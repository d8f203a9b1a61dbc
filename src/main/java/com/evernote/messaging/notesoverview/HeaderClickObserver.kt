/*
 * On each header click, flags the adapter to animate its header arrow on the next bind.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Consumer

internal class HeaderClickObserver(private val adapter: SharedWithMeAdapter) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        SharedWithMeAdapter.setAnimateHeader(adapter, true)
    }
}
