/*
 * Fetches a URL's body as text with a blocking GET, and reports any non-2xx status as an
 * IOException.
 */
package network

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Plain HTTP GETs for the template downloads. */
class NetworkClient(private val client: OkHttpClient) {
    @Throws(IOException::class)
    fun getText(url: String): String {
        // use closes the response on every path, including the throw.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("GET $url: HTTP ${response.code()}")
            }
            return response.body()!!.string()
        }
    }
}
