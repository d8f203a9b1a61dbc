package app.query

import functions.ApplyFunction
import helpers.RxDefaults
import io.reactivex.internal.operators.observable.ObservableError
import plugins.ObservableFactory
import reactive.Observable

/**
 * Errors become an empty stream when emptyOnError is set; otherwise the same throwable is emitted
 * again.
 */
class ErrorFallbackMapper<T, R>(private val emptyOnError: Boolean) : ApplyFunction<Throwable, Observable<T>> {
    override fun apply(t: Throwable): Observable<T> {
        return if (emptyOnError) Observable.empty<T>() else ObservableFactory.onAssembly(ObservableError<T>(RxDefaults.justCallable(t)))
    }
}
