/*
 * Supplies connectivity as an observable Boolean stream, true meaning a network is available.
 */
package app.network

import io.reactivex.Observable

interface ConnectivityObserver {

    fun observeConnectivity(): Observable<Boolean>

}
