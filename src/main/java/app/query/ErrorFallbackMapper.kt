/*
 * Serves as an onErrorResumeNext handler that ends the stream empty when emptyOnError is set and
 * re-raises the same throwable otherwise.
 */
package app.query

import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableError
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Observable

class ErrorFallbackMapper<T, R>(private val emptyOnError: Boolean) : Function<Throwable, Observable<T>> {
    override fun apply(t: Throwable): Observable<T> {
        return if (emptyOnError) Observable.empty<T>() else RxJavaPlugins.onAssembly(ObservableError<T>(Functions.justCallable(t)))
    }
}
