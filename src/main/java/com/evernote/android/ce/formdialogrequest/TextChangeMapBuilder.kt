/*
 * Turns combineLatest's latest TextChanged events into an id-to-Element map of their texts; with
 * duplicate ids the later array entry wins.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.binding.Element
import io.reactivex.functions.Function

object TextChangeMapBuilder : Function<Array<Any>, @JvmSuppressWildcards Map<String, Element>> {
    override fun apply(t: Array<Any>): Map<String, Element> {
        return t.filterIsInstance<FormDialogRequestEvent.TextChanged>().associate { (id, text) ->
            id to Element(value = text)
        }
    }
}
