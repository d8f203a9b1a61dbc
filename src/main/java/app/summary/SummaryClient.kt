/*
 * Requests a generated summary for a note from the account's service and reports the outcome to a
 * SummaryListener. The note guid, shard id and share key or global id are sent as a JSON POST
 * body. The current account's auth token goes in the auth header. The request is enqueued, so
 * listener callbacks arrive later from the HTTP client.
 */
package app.summary

import android.text.TextUtils
import android.util.Log
import com.evernote.util.Global
import httpcallback.HttpCallback2
import httpclient.HttpClient
import org.json.JSONException
import org.json.JSONObject

object SummaryClient {

    @Throws(JSONException::class)
    fun requestSummary(
            noteGuid: String, shardId: String?,
            shareKeyOrGlobalId: String?, listener: SummaryListener
    ) {
        // An empty guid fails at once through the listener, before any request is built.
        if (TextUtils.isEmpty(noteGuid)) {
            listener.onFailure()
            return
        }
        val accountManager = Global.accountManager()
        val account = accountManager.account
        val callback = object : HttpCallback2() {
            override fun onFailure(code: Int, body: String?) {
                listener.onFailure()
                Log.e("c", "generateSummary onFailure $code,$body")
            }

            override fun onSuccess(code: Int, body: String?) {
                Log.e("c", "generateSummary onSuccess $code,$body")
                // Success needs HTTP 200, a non-empty body, a commonResponse code of 200 and a
                // non-empty summaryInfo. Anything else, including unparseable JSON, ends in
                // onFailure.
                if (!TextUtils.isEmpty(body) && code == 200) {
                    try {
                        val jsonObject = JSONObject(body)
                        val commonResponse = jsonObject.optJSONObject("commonResponse")
                        if (commonResponse != null && commonResponse.optInt("code") == 200) {
                            val summary = jsonObject.optString("summaryInfo")
                            if (!TextUtils.isEmpty(summary)) {
                                listener.onSuccess(summary)
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    listener.onFailure()
                } else {
                    listener.onFailure()
                }
            }
        }
        val info = account.info()
        val url = info.serviceUrl + "/third/ast/client/summary/generateSummary"
        val jsonObject = JSONObject()
        jsonObject.put("noteGuid", noteGuid)
        // A null shardId or shareKeyOrGlobalId is left out of the body, because JSONObject.put
        // removes the key for a null value.
        jsonObject.put("shardId", shardId)
        jsonObject.put("shareKeyOrGlobalId", shareKeyOrGlobalId)
        val request = HttpClient.client().newRequest()
        request.tag(this)
        request.header("auth", account.authToken)
        request.url(url)
        request.setPost(true)
        request.setBody(jsonObject.toString())
        request.enqueue(callback)
    }

}
