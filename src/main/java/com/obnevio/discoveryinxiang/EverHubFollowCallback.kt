/*
 * Turns the follow-list HTTP reply into activity callbacks. The in-flight flag is cleared first on
 * every outcome, then either onFollowListError runs or onFollowListLoaded receives the parsed
 * EverHubFollowListResponse.
 */
package com.obnevio.discoveryinxiang

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import httpcallback.HttpCallback2

class EverHubFollowCallback(private val activity: EverHubFollowActivity) :
    HttpCallback2() {
    override fun onFailure(status: Int, message: String?) {
        EverHubFollowActivity.setRequestInFlight(activity, false)
        EverHubFollowActivity.onFollowListError(activity)
    }

    override fun onSuccess(status: Int, response: String?) {
        EverHubFollowActivity.setRequestInFlight(activity, false)
        // A success callback with a non-200 status, or with a null or empty body, is reported as
        // an error and never parsed.
        if (status != 200 || response == null || response.isEmpty()) {
            EverHubFollowActivity.onFollowListError(activity)
            return
        }
        // A body that is not the list's JSON, such as an error page, fails as the request does.
        val list = try {
            Gson().fromJson(response, EverHubFollowListResponse::class.java)
        } catch (e: JsonParseException) {
            EverHubFollowActivity.onFollowListError(activity)
            return
        }
        EverHubFollowActivity.onFollowListLoaded(activity, list)
    }
}
