/*
 * Builds a new ConnectivityObserverImpl on each get call, taking the Context from the injected
 * provider at that moment.
 */
package app.network

import android.content.Context
import di.provider.Factory
import javax.inject.Provider

class ConnectivityObserverFactory(private val contextProvider: Provider<Context>) : Factory<ConnectivityObserver> {

    override fun get(): ConnectivityObserver {
        val context = contextProvider.get()
        return ConnectivityObserverImpl(context)
    }
}
