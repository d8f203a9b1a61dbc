package workspaces.search

import io.reactivex.functions.Function
import app.log2.LogRouter

object ErrorToSearchStateMapper : Function<Throwable, WorkspaceSearchPresenter.SearchState> {

    override fun apply(throwable: Throwable): WorkspaceSearchPresenter.SearchState {
        // Priority 6 is checked first so the message is not built when that level is off.
        if (LogRouter.isLoggable(6, null)) {
            LogRouter.log(6, null, throwable, "XDXDXDXDXD error encountered")
        }

        // The error text includes the throwable message, which reads "null" when there is none.
        return WorkspaceSearchPresenter.SearchState(inProgress = false, results = listOf(), error = "Error encountered ${throwable.message}")
    }
}
