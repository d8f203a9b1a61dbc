/*
 * Wraps a loaded workspace list in a finished search state that has no error.
 */
package workspaces.search

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function

object ResultsToSearchStateMapper :
    Function<List<WorkspaceDataObject>, WorkspaceSearchPresenter.SearchState> {

    override fun apply(results: List<WorkspaceDataObject>): WorkspaceSearchPresenter.SearchState =
        WorkspaceSearchPresenter.SearchState(false, results, null)
}
