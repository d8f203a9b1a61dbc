/*
 * Loads workspaces from the presenter's repository for a search query and emits them as a single
 * search state.
 */
package workspaces.search

import io.reactivex.functions.Function
import io.reactivex.Observable

class WorkspaceLoader(private val outer: WorkspaceSearchPresenter) :
    Function<Pair<String?, CharSequence?>, Observable<WorkspaceSearchPresenter.SearchState>> {

    override fun apply(query: Pair<String?, CharSequence?>): Observable<WorkspaceSearchPresenter.SearchState> {
        // toList waits for the repository stream to complete, so exactly one state with the full
        // list is emitted.
        return outer
            .workspaceDao
            .getAllWorkspaceData()
            .toList()
            .toObservable()
            .map(ResultsToSearchStateMapper)
    }
}
