/*
 * Fetches a session authentication token right away and then once every hour, running one fetch at
 * a time. Failed fetches are logged and skipped, so the hourly timer keeps running. A token
 * reaches subscribers only when requestToken has been called and a new token has arrived since the
 * last one emitted. The shared stream starts with the first subscriber and replays the last
 * emitted token to later ones.
 */
package com.evernote.sync

import com.evernote.client.Account
import com.jakewharton.rxrelay2.BehaviorRelay
import app.log2.LogRouter
import io.reactivex.Scheduler
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import app.account2.UserStoreClient
import java.util.concurrent.TimeUnit

class TemporaryTokenProvider(
    private val userStoreClient: UserStoreClient,
    account: Account,
    ioScheduler: Scheduler
) {

    private val tokenRequests: BehaviorRelay<Boolean> = BehaviorRelay.create()

    val tokenObservable: Observable<String> = Observable.interval(1L, 1L, TimeUnit.HOURS, ioScheduler)
        .startWith(-1L) // Generate a new token every hour, forever
        .concatMap {
            Observable.fromCallable { userStoreClient.createSessionAuthenticationToken(account.info().authToken) }
                .doOnError(TokenErrorConsumer)
                .onErrorResumeNext(Observable.empty<String>())
        }
        .doOnNext(TokenCreatedConsumer)
        .sample(tokenRequests)
        .replay(1)
        .autoConnect()

    fun requestToken() {
        tokenRequests.accept(true)
    }

    private object TokenCreatedConsumer : Consumer<String> {
        override fun accept(t: String) {
            if (LogRouter.isLoggable(4, null)) {
                LogRouter.log(4, null, null, "Generating new temporary authentication token")
            }
        }
    }

    private object TokenErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, t, "Failed to create temporary authentication token")
            }
        }
    }
}
