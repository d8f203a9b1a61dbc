/*
 * Pushes the holder's item view, paired with this note type, into the adapter's click subject
 * whenever emit is called.
 */
package com.obnevio.main.view

import android.view.View
import com.evernote.ui.skittles.NoteType

internal class MainTabMenuClickEmitter(
    private val noteType: NoteType,
    private val adapter: MainTabMenuAdapter,
    private val holder: MainTabMenuAdapter.Holder
) {
    fun emit() {
        val view: View = holder.itemView
        adapter.clickSubject.onNext(Pair(view, noteType))
    }
}
