package app.query

import com.evernote.client.Account
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object RawQueryCounter {

    @JvmStatic
    @JvmOverloads
    fun rawQueryCount(
        account: Account,
        sql: String?,
        emptyOnError: Boolean = true,
        fallbackCount: Int = 0
    ): Single<Int> {

        // Runs the query on the io scheduler; with emptyOnError set a failure becomes an empty
        // stream.
        val observable = RxJavaPlugins.onAssembly(ObservableCreate(RawQueryObservable<Int>(account, sql)))
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(ErrorFallbackMapper<Int, Any?>(emptyOnError))

        // singleOrError turns that stream into one value, and an error at that step, such as an empty
        // stream, is mapped to fallbackCount when emptyOnError is set, so the default call yields
        // 0 instead of failing.
        return observable.singleOrError()
            .onErrorResumeNext(QueryErrorMapper<Int, Any?>(emptyOnError, fallbackCount))!!
    }
}
