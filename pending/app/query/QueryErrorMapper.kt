package app.query

import android.util.Log
import app.log2.LogRouter
import functions.ApplyFunction
import reactive.AccountSingle

/**
 * When logFailure is set, a failed query is logged and replaced by fallbackCount; otherwise the
 * error passes through.
 */
internal class QueryErrorMapper<T, R>(
    private val logFailure: Boolean,
    private val fallbackCount: Int
) : ApplyFunction<Throwable, AccountSingle<Int>> {

    override fun apply(t: Throwable): AccountSingle<Int> {
        if (logFailure) {
            if (LogRouter.isLoggable(Log.ERROR, null)) {
                LogRouter.log(Log.ERROR, null, t, "Query failed: ")
            }
            return AccountSingle.just<Int>(fallbackCount)
        }
        return AccountSingle.error(t)
    }
}
