/*
 * Retrofit endpoints for the free-trial limitation service, each a POST carrying the token in an
 * auth header and emitting PaywallInfo as an RxJava Observable.
 */
package com.obnevio.supernote.paywall.apiservice

import com.obnevio.supernote.paywall.model.PaywallInfo
import retrofit2.http.Header
import retrofit2.http.POST
import io.reactivex.Observable

interface FreeTrialApi {

    @POST("third/limitation/updateUserFreeTrial")
    fun updateFreeTrial(@Header("auth") token: String): Observable<PaywallInfo>

    @POST("third/limitation/freeTrialInfo")
    fun fetchFreeTrialInfo(@Header("auth") token: String): Observable<PaywallInfo>
}
