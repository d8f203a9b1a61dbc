package network

import app.util.format.ServerUrls
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client for the service's JSON paths: Gson bodies, RxJava 2 calls, on the current
 * service URL (built again when the account's service URL changes).
 */
class RetrofitManager private constructor() {
    private val client = OkHttpClient()
    private var baseUrl: String? = null

    var retrofit: Retrofit? = null
        @Synchronized get() {
            val url = ServerUrls.getBaseUrl().trimEnd('/') + "/"
            if (field == null || url != baseUrl) {
                baseUrl = url
                field = Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
            }
            return field
        }
        private set

    companion object {
        @JvmField
        val instance = RetrofitManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
