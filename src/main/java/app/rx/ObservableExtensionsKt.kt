/*
 * Adds Observable operators. mapNotNull drops items whose mapping is null, replayLatest shares one
 * upstream subscription and replays the last item, and startWithLazy prepends a value computed at
 * subscription.
 */
package app.rx

import io.reactivex.Observable

inline fun <S : Any, T : Any> Observable<S>.mapNotNull(
        crossinline block: (S) -> T?
): Observable<T> {
    return Observable.defer<T> {
        var result: T? = null
        filter {
            result = block(it)
            return@filter result != null
        }.map {
            return@map result!!
        }
    }
}

fun <T : Any> Observable<T>.replayLatest(): Observable<T> {
    val replay = replay(1)
    return replay.refCount()
}

fun <T : Any> Observable<T>.startWithLazy(block: () -> T): Observable<T> {
    val blockCallable = LazyBlockCallable(block)
    return startWith(Observable.fromCallable(blockCallable))
}
