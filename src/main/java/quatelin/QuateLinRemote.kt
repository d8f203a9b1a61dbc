/*
 * Asks the account's service over HTTP whether a note is published to the public notebook, and
 * unpublishes it. Each request URL is built from the current account's serviceUrl, and the auth
 * token goes in an "auth" header. Results arrive asynchronously through nested HttpCallback2
 * subclasses, which turn responses into calls to the caller's lambdas.
 */
package quatelin

import httpcallback.HttpCallback2
import com.evernote.util.Global2
import com.evernote.util.TextHighlightUtil
import httpclient.HttpClient
import org.json.JSONException
import org.json.JSONObject

class QuateLinRemote : QuateLinApi {

    /**
     * The auth token comes from the caller here, while checkExists reads it from the current
     * account itself.
     */
    override fun unpublish(auth: String, noteGuid: String, onSuccess: () -> Unit, onError: (String?) -> Unit) {
        val sessionBuilder = HttpClient.getInstance().newRequest()
        sessionBuilder.addHeader("auth", auth)
        sessionBuilder.addParam("noteGuid", noteGuid)

        val note2Account = Global2.accountManager().account
        val info = note2Account.info()
        sessionBuilder.url(info.serviceUrl + "/third/discovery/client/restful/public/blog-note/unpublish")
        sessionBuilder.execute(UnpublishCallback(onSuccess, onError))
    }


    /**
     * 笔记是否发布到公开笔记本
     */
    override fun checkExists(noteGuid: String?, listener: (Boolean) -> Unit) {
        // If reading the token throws, the request is still sent, with an empty auth header.
        var authToken = ""
        try {
            authToken = Global2.accountManager().account.info().authToken
        } catch (e: Exception) {
        }
        // A guid that TextHighlightUtil.isEmpty rejects answers false at once, with no request
        // sent.
        if (TextHighlightUtil.isEmpty(noteGuid)) {
            listener.invoke(false)
            return
        }
        val httpBuilder = HttpClient.getInstance().newQuery()
        httpBuilder.addHeader("auth", authToken)
        httpBuilder.addParam("noteGuid", noteGuid)
        val note2Account = Global2.accountManager().account
        val info = note2Account.info()
        httpBuilder.url(info.serviceUrl + "/third/discovery/client/restful/public/blog-note/exists")
        httpBuilder.execute(ExistsCallback(listener))
    }


    /**
     * 判断一个笔记存不存在公开笔记本中的Callback
     */
    private class ExistsCallback(private val onResult: (Boolean) -> Unit) : HttpCallback2() {

        /**
         * Any failure reads as not published, so callers cannot tell "no" apart from "unknown".
         */
        override fun onFailure(code: Int, msg: String?) {
            onResult.invoke(false)
        }

        override fun onSuccess(code: Int, retBody: String?) {
            var root: JSONObject? = null
            try {
                root = JSONObject(retBody)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Unparseable JSON is reported as not published, like any other failure.
            if (root == null) {
                onResult.invoke(false)
                return
            }
            // optBoolean gives false when the "exists" key is missing.
            val result = root.optBoolean("exists")
            onResult.invoke(result)
        }
    }

    /**
     * 笔记从公开笔记本中移除的callback
     */
    class UnpublishCallback(private val onSuccess: () -> Unit, private val onError: (String?) -> Unit) : HttpCallback2() {

        override fun onFailure(code: Int, msg: String?) {
            // A null message becomes an empty string, so onError never receives null from this
            // callback.
            onError.invoke(msg ?: "")
        }

        override fun onSuccess(code: Int, retBody: String?) {
            // The body is ignored, and any success response counts as a completed unpublish.
            onSuccess.invoke()
        }
    }

}
