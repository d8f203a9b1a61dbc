/*
 * Supplies a Provider that builds a new NetworkClient, with its own OkHttpClient, for each get
 * call.
 */
package networkmodule

import network.NetworkClient
import okhttp3.OkHttpClient
import javax.inject.Provider

object NetworkClientFactory {
    @JvmStatic
    fun create(): Provider<NetworkClient> = Provider { NetworkClient(OkHttpClient()) }
}
