/*
 * Pairs each ContentChange with a GUID string as an RxJava BiFunction, for operators that combine
 * two streams.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel.ContentChange

internal object ContentAndGuidCombiner : io.reactivex.functions.BiFunction<ContentChange, String, Pair<ContentChange, String>> {
    override fun apply(contentChange: ContentChange, guid: String): Pair<ContentChange, String> =
        Pair(contentChange, guid)
}
