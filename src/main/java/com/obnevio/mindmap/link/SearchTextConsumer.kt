/*
 * Forwards each emitted text value, cast to CharSequence, to the dialog's presenter as the new
 * query.
 */
package com.obnevio.mindmap.link

import io.reactivex.functions.Consumer

internal class SearchTextConsumer<T>(val dialog: LinkDialogHolder.LinkSearchDialog) : Consumer<T> {
    override fun accept(t: T) {
        dialog.presenter.onQueryChanged((t as CharSequence).toString())
    }
}
