/*
 * Maps a pair of a content change and a workspace guid to the Single that loads that workspace's
 * notebooks and notes. The change's entered search text and sort order are passed on to the view
 * model's static loader.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.Single
import io.reactivex.functions.Function

internal class WorkspaceDetailPairMapper(private val viewModelRef: WorkspaceDetailViewModel) :
    Function<Pair<WorkspaceDetailViewModel.ContentChange, String>, Single<WorkspaceDetailState.SearchResult>> {

    override fun apply(pair: Pair<WorkspaceDetailViewModel.ContentChange, String>): Single<WorkspaceDetailState.SearchResult> {
        val (contentChange, workspaceGuid) = pair
        return WorkspaceDetailViewModel.loadNotebooksAndNotes(viewModelRef, workspaceGuid, contentChange.search.enteredText, contentChange.search.order)
    }
}
