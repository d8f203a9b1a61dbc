package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel.ContentChange

/**
 * Pairs each content change with the workspace GUID so both reach downstream as one value.
 */
private object ContentAndGuidCombiner : io.reactivex.functions.BiFunction<ContentChange, String, hj.i_2<ContentChange, String>> {
    override fun a(contentChange: ContentChange, guid: String): hj.i_2<ContentChange, String> =
        hj.i_2(contentChange, guid)
}
