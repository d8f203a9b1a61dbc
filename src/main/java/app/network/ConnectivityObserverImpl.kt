/*
 * Reports whether the device has a network by merging two sources: a default-network callback that
 * emits true when a network becomes available and false when it is lost, and a one-shot read of
 * the active network's connected state. distinctUntilChanged then drops repeated values, so
 * subscribers see only changes, including when the callback's first event agrees with the initial
 * read. The application context is kept so that the observer holds no reference to a shorter-lived
 * context.
 */
package app.network

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableFromCallable
import java.util.concurrent.Callable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * registerDefaultNetworkCallback requires API 24, which this annotation matches.
 */
@TargetApi(24)
class ConnectivityObserverImpl(context: Context) : ConnectivityObserver {

    private val appContext = context.applicationContext

    override fun observeConnectivity(): Observable<Boolean> =
        with(appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager) {
            val filter = RxJavaPlugins.onAssembly(ObservableCreate(ConnectivitySubscriber(this)))
            val current = RxJavaPlugins.onAssembly(ObservableFromCallable(ActiveNetworkCallable(this)))
            filter.mergeWith(current)
        }.distinctUntilChanged()

    private class ConnectivitySubscriber(private val connectivityManager: ConnectivityManager) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            val networkCallback = NetworkCallbackImpl(emitter)
            // The cancellable is set before registering, so disposing the subscription always
            // unregisters this exact callback.
            emitter.setCancellable { connectivityManager.unregisterNetworkCallback(networkCallback) }
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        }

        private class NetworkCallbackImpl(private val emitter: ObservableEmitter<Boolean>) : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                emitter.onNext(true)
            }

            override fun onLost(network: Network) {
                emitter.onNext(false)
            }
        }
    }

    private class ActiveNetworkCallable(private val connectivityManager: ConnectivityManager) : Callable<Boolean> {

        /**
         * No active network, or one that is not connected, counts as false.
         */
        override fun call(): Boolean =
            connectivityManager.activeNetworkInfo?.isConnected ?: false
    }
}
