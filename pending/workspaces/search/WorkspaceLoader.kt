package workspaces.search

import functions.ApplyFunction
import reactive.Observable2

class WorkspaceLoader(private val outer: WorkspaceSearchPresenter) :
    ApplyFunction<Pair<String?, CharSequence?>, Observable2<WorkspaceSearchPresenter.SearchState>> {

    /**
     * The query text and context are ignored; every query loads the full workspace list.
     */
    override fun apply(query: Pair<String?, CharSequence?>): Observable2<WorkspaceSearchPresenter.SearchState> {
        return outer
            .workspaceDao
            .allWorkspaceData
            .toObservable()
            .map(ResultsToSearchStateMapper)
    }
}
