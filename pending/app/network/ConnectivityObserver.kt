package app.network

import reactive.Observable2

interface ConnectivityObserver {

    /**
     * Emits true while a network is available, false otherwise.
     */
    fun observeConnectivity(): Observable2<Boolean>

}
