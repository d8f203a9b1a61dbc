package app.heartbeat

import background.SchedulerProvider
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import functions.Predicate
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.d1_2
import java.util.concurrent.TimeUnit
import messaging.SocketClient
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import plugins.ObservableFactory
import reactive.Observable2
import reactive.Observer
import schedulers.MainThreadScheduler

class HeartBeat(private var client: SocketClient?) : AnkoLogger {

    private var heartBeatSubscription: Disposable? = null
    private var heartBeatObservable: Observable2<Long>? = null

    fun start() {
        if (heartBeatObservable == null) {
            // Ticks every 30 seconds
            heartBeatObservable = ObservableFactory.onAssembly(d1_2(Observable2.interval(30, TimeUnit.SECONDS).observeOn(SchedulerProvider.background()), TickFilter))
                    .subscribeOn(MainThreadScheduler.mainThread())
            heartBeatObservable!!.subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (!NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        info { "heartBeat onNext" }
                        JsonObject().also { jsonHeartBeat ->
                            jsonHeartBeat.addProperty("type", "-1")
                            client!!.send(Gson().toJson(jsonHeartBeat))
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    heartBeatSubscription = d
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
        }
    }

    private object TickFilter : Predicate<Long> {
        override fun test(t: Long): Boolean {
            return true
        }
    }
}
