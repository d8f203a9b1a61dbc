package com.obnevio.discoveryinxiang

import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import httpcallback.HttpCallback2

/**
 * Every outcome clears the in-flight flag before reporting, so a new request can start even after
 * an error.
 */
class EverHubFollowCallback(private val activity: EverHubFollowActivity) :
    HttpCallback2() {
    override fun onFailure(status: Int, message: String?) {
        EverHubFollowActivity.setRequestInFlight(activity, false)
        EverHubFollowActivity.onFollowListError(activity)
    }

    override fun onSuccess(status: Int, response: String?) {
        EverHubFollowActivity.setRequestInFlight(activity, false)
        // A 200 with an empty or null body is treated as an error rather than parsed.
        if (status != 200 || response == null || response.isEmpty()) {
            EverHubFollowActivity.onFollowListError(activity)
            return
        }
        EverHubFollowActivity.onFollowListLoaded(activity, Gson().fromJson(response, EverHubFollowListResponse::class.java))
    }
}
