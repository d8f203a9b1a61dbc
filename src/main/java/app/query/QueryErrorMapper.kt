/*
 * Serves as an error handler for a count Single: with logFailure set it logs the throwable and
 * yields fallbackCount, otherwise the error passes through unchanged.
 */
package app.query

import android.util.Log
import app.log2.LogRouter
import io.reactivex.functions.Function
import io.reactivex.Single

class QueryErrorMapper<T, R>(
    private val logFailure: Boolean,
    private val fallbackCount: Int
) : Function<Throwable, Single<Int>> {

    override fun apply(t: Throwable): Single<Int> {
        if (logFailure) {
            if (LogRouter.isLoggable(Log.ERROR, null)) {
                LogRouter.log(Log.ERROR, null, t, "Query failed: ")
            }
            return Single.just<Int>(fallbackCount)
        }
        return Single.error(t)
    }
}
