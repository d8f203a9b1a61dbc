/*
 * Turns a stream error into a finished search state so the search stream can continue instead of
 * terminating.
 */
package workspaces.search

import io.reactivex.functions.Function
import android.util.Log
import app.log2.LogRouter

object ErrorToSearchStateMapper : Function<Throwable, WorkspaceSearchPresenter.SearchState> {

    override fun apply(throwable: Throwable): WorkspaceSearchPresenter.SearchState {
        // The message is built and logged only when error-level logging is enabled.
        if (LogRouter.isLoggable(Log.ERROR, null)) {
            LogRouter.log(Log.ERROR, null, throwable, "XDXDXDXDXD error encountered")
        }

        // Results are cleared and the throwable's message is carried in the error text.
        return WorkspaceSearchPresenter.SearchState(inProgress = false, results = listOf(), error = "Error encountered ${throwable.message}")
    }
}
