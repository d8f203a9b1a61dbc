package app.cache

import android.content.Context
import androidx.annotation.VisibleForTesting
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Strategy: 30 Minute
 * Description:
 *  All responses pass through CacheControlInterceptor, which removes "Pragma" and "Cache-Control"
 *  from the response header and sets "max-age" to 30 minutes.
 *  The response is cached locally (10 MB cache) and reused for 30 minutes.
 */
class HttpCacheFactory(private val context: Context) {

    fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .apply {
                // Added with addNetworkInterceptor, so the rewritten headers are what the cache
                // stores and reads when deciding freshness.
                addNetworkInterceptor(CacheControlInterceptor())
                // 10485760 bytes is 10 * 1024 * 1024, a 10 MB limit for the on-disk cache under
                // the app cache directory.
                cache(Cache(File(context.cacheDir, "http_cache"), 10485760L))
            }
            .build()
    }

    @VisibleForTesting
    class CacheControlInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // The request goes out unchanged; only the response headers are rewritten.
            val response = chain.proceed(chain.request())

            // re-write response header to override server side settings, so on client side,
            // we can actually cache the response and reuse them
            val cacheControl = CacheControl.Builder()
                .maxAge(30, TimeUnit.MINUTES)
                .build()
            return response.newBuilder()
                .apply {
                    removeHeader("Pragma")
                    removeHeader("Cache-Control")
                    // re-write response header to force use of cache
                    header("Cache-Control", cacheControl.toString())
                }
                .build()
        }

    }
}
