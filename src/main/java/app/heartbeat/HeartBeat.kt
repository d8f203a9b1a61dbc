/*
 * Sends a JSON heartbeat with type "-1" over the socket client every 30 seconds while the device
 * has network. start() builds and subscribes the interval once and keeps the Disposable it
 * receives in onSubscribe. sendHeartBeat() disposes that subscription and clears both fields, so a
 * later start() creates a new one. Errors and completion are ignored.
 */
package app.heartbeat

import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.functions.Predicate
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import messaging.SocketClient
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

class HeartBeat(private var client: SocketClient?) : AnkoLogger {

    private var heartBeatSubscription: Disposable? = null
    private var heartBeatObservable: Observable<Long>? = null

    fun start() {
        // A non-null observable means ticks are already running, so repeated start() calls add no
        // subscriptions.
        if (heartBeatObservable == null) {
            // Ticks every 30 seconds
            heartBeatObservable = Observable.interval(30, TimeUnit.SECONDS).observeOn(Schedulers.io()).filter(TickFilter)
                    .subscribeOn(AndroidSchedulers.mainThread())
            heartBeatObservable!!.subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    // Ticks that arrive while the network is unreachable are dropped, not queued.
                    if (!NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        info { "heartBeat onNext" }
                        JsonObject().also { jsonHeartBeat ->
                            jsonHeartBeat.addProperty("type", "-1")
                            // client is nullable, and this call assumes it was given a non-null
                            // value.
                            client!!.send(Gson().toJson(jsonHeartBeat))
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Saved so sendHeartBeat can dispose the ticks.
                    heartBeatSubscription = d
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
        }
    }

    /** Stops the ticks (the socket failed or closed); the next start() begins them again. */
    fun sendHeartBeat() {
        heartBeatSubscription?.dispose()
        heartBeatSubscription = null
        heartBeatObservable = null
    }

    private object TickFilter : Predicate<Long> {
        override fun test(t: Long): Boolean {
            return true
        }
    }
}
