/*
 * Retrofit interface for two JSON POST endpoints under the voice API. Each call sends the given
 * auth header and JsonObject body and returns an Observable of CommonResponse. The request is made
 * only when that Observable is subscribed.
 */
package app.voice

import com.google.gson.JsonObject
import com.obnevio.library.bean.CommonResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import io.reactivex.Observable

interface VoiceService {
    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/createVoiceConverterTextTask")
    fun createVoiceTextTask(
        @Header("auth") auth: String,
        @Body body: JsonObject
    ): Observable<CommonResponse>


    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/reportNoteWithVoice")
    fun reportNoteWithVoice(
        @Header("auth") auth: String,
        @Body body: JsonObject
    ): Observable<CommonResponse>

}
