/*
 * Sends follow and unfollow requests and reads the follow status and the new-follower counter from
 * the discovery service, using the logged-in account's service URL and auth token. Every call
 * first checks connectivity and shows a toast when the device is offline. updateFollowState never
 * passes its own response to the caller. Instead, FollowUpdateCallback either retries once on a
 * network error or fetches the current status through getFollowStatus, and hands that result, or
 * null, to the caller's block.
 */
package com.obnevio.discoveryinxiang.net

import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.oldEverTask.R
import httpclient.HttpClient
import httpcallback.HttpCallback2
import org.json.JSONObject

object EverHubFollowApi {

    /**
     * Returns true when offline and shows the toast only in that case, so callers just bail out on
     * true.
     */
    private fun showErrorIfOffline(): Boolean {
        val isOffline = NetworkUtils.isOffline(Evernote.getAppContext())
        if (isOffline) {
            ToastUtils.showShortResource(R.string.generic_communications_error)
        }
        return isOffline
    }
    /**
     * Runs block only when online and logged in; otherwise nothing runs, so the callbacks given to
     * its callers are never invoked.
     */
    private fun runIfLoggedIn(block: () -> Unit) {
        if (!showErrorIfOffline() && Global.accountManager().isLoggedIn()) {
            block()
        }
    }


    fun updateFollowState(encryptedUserId: String, isUnFollow: Boolean, isRetry: Boolean, block: ((EverHubGetFollowStatusResponse?) -> Unit)) {
        // Unlike runIfLoggedIn, this answers block(null) at once, so the caller always hears back
        // when offline or logged out.
        if (showErrorIfOffline() || !Global.accountManager().isLoggedIn()){
            block(null)
            return
        }
        val request = HttpClient.getInstance().newRequest()
        request.setUrl(buildDiscoveryUrl("public/blog-user/follow"))
        request.addHeader("auth", Global.accountManager().account.authToken)
        request.addParam("encryptedUserId",encryptedUserId)
        // Sent as a digit, e.g. false sends isUnFollow=0.
        request.addParam("isUnFollow",if (isUnFollow) "1" else "0")

        request.execute(FollowUpdateCallback(encryptedUserId,block,isRetry,isUnFollow))
    }

    class FollowUpdateCallback(private val encryptedUserId: String, private val block: (EverHubGetFollowStatusResponse?) -> Unit,private val isRetry: Boolean, private val isUnFollow: Boolean):HttpCallback2(){

        override fun onFailure(code: Int, response: String?) {
            if (!Evernote.isPublicBuild()) {
                Log.i("====>EverHubRequest", "follow onFailure $response")
            }
            // Network errors are retried once; otherwise the current status is reloaded
            if ((response?.contains("java.net.SocketTimeoutException") == true || response?.contains("java.net.ConnectException") == true)
                && isRetry) {
                // Passing false caps this at one retry; if the retry fails too, it takes the else
                // branch and reloads the status.
                updateFollowState(encryptedUserId, isUnFollow,false,block)
            }else {
                // Reached on other errors or after the retry, so block receives the server's
                // current state rather than an assumed one.
                getFollowStatus(encryptedUserId, block)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            if (!Evernote.isPublicBuild()) {
                Log.i("====>EverHubRequest", "follow onSuccess $response")
            }
            // The follow response body is ignored; the state comes from a fresh status query.
            getFollowStatus(encryptedUserId, block)
        }

    }


    /**
     * Passes the parsed flags, or null on failure, to block; when offline or logged out, block is
     * not called at all.
     */
    fun getFollowStatus(encryptedUserId: String, block: ((EverHubGetFollowStatusResponse?) -> Unit)) {
        runIfLoggedIn {
            val request = HttpClient.getInstance().newRequestWithBody()
            request.setUrl(
                Global.accountManager().account.info().serviceUrl +
                        "/third/discovery/client/restful/public/blog-user/follow/status"
            )
            request.addHeader("auth", Global.accountManager().account.authToken)
            request.addParam("encryptedUserId", encryptedUserId)
            request.execute(object : HttpCallback2(){
                override fun onFailure(code: Int, response: String?) {
                    if (!Evernote.isPublicBuild()) {
                        Log.i("====>EverHubRequest", "getFollowStatus onFailure $response")
                    }
                    block(null)
                }

                override fun onSuccess(code: Int, response: String?) {
                    if (!Evernote.isPublicBuild()) {
                        Log.i("====>EverHubRequest", "getFollowStatus onSuccess $response")
                    }
                    // Only a 200 with a non-empty body is parsed; any other code here yields null.
                    if (code == 200 && response != null && response.isNotEmpty()) {
                        block(Gson().fromJson(response, EverHubGetFollowStatusResponse::class.java))
                    }else {
                        block(null)
                    }
                }
            })
        }

    }
    /**
     * Calls block only on a 200 with a non-empty body; failures and skipped requests never call
     * it.
     */
    fun getNewFollowCount(block: ((newCount: Int?) -> Unit)) {
        runIfLoggedIn {
            val request = HttpClient.getInstance().newRequestWithBody()
            request.setUrl(
                Global.accountManager().account.info().serviceUrl +
                        "/third/discovery/client/restful/public/blog-user/follower/new-counter"
            )
            request.addHeader("auth", Global.accountManager().account.authToken)
            request.execute(object: HttpCallback2(){
                override fun onFailure(code: Int, response: String?) {
                    if (!Evernote.isPublicBuild()) {
                        Log.i("====>EverHubRequest", "getNewFollowCount onFailure $response")
                    }
                }

                override fun onSuccess(code: Int, response: String?) {
                    if (!Evernote.isPublicBuild()) {
                        Log.i("====>EverHubRequest", "getNewFollowCount onSuccess $response")
                    }
                    if (code == 200 && response != null && response.isNotEmpty()) {
                        // Reads the integer counter, e.g. {"counter":3} gives 3; org.json's getInt
                        // throws if the key is missing or not numeric.
                        block(JSONObject(response).getInt("counter"))
                    }
                }

            })
        }
    }


    /**
     * For service URL S and path "public/blog-user/follow", this returns
     * S/third/discovery/client/restful/public/blog-user/follow, so path must not begin with a
     * slash.
     */
    fun buildDiscoveryUrl(path: String): String {
        return "${Global.accountManager().account.info().serviceUrl}/third/discovery/client/restful/$path"
    }

}
