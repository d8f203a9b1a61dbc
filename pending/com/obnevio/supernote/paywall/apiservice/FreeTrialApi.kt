package com.obnevio.supernote.paywall.apiservice

import com.obnevio.supernote.paywall.model.PaywallInfo
import qm.i_2
import qm.o
import io.reactivex.Observable

interface FreeTrialApi {

    /**
     * Both endpoints take the account auth token and return PaywallInfo.
     */
    @o("third/limitation/updateUserFreeTrial")
    fun updateFreeTrial(@i_2("auth") token: String): Observable<PaywallInfo>

    @o("third/limitation/freeTrialInfo")
    fun fetchFreeTrialInfo(@i_2("auth") token: String): Observable<PaywallInfo>
}
