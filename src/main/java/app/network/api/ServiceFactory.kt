package app.network.api

import network.RetrofitManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The service's note-history calls, on the current service URL. */
object ServiceFactory {

    interface NoteHistoryService {
        /** One page of a note's saved versions, newest first, older than lastTime (0: the newest). */
        @GET("/third/rte/version/list")
        fun fetchVersionList(
            @Query("shard") shard: String,
            @Query("guid") guid: String,
            @Query("ts") lastTime: Long,
            @Query("size") size: Int,
            @Query("auth") auth: String,
            @Query("accountType") accountType: Int,
        ): Call<ResponseBody>
    }

    @JvmStatic
    fun getService(): NoteHistoryService = RetrofitManager.getInstance().retrofit!!.create(NoteHistoryService::class.java)
}
