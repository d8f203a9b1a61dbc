package quatelin

import callback.HttpCallback2
import com.evernote.util.Global2
import com.evernote.util.TextHighlightUtil
import functional.ComponentSupplier
import functional.ContentValuesBlock
import network.HttpClient
import org.json.JSONException
import org.json.JSONObject

class QuateLinRemote : QuateLinApi {

    override fun unpublish(auth: String, noteGuid: String, onSuccess: ComponentSupplier<String>, onError: ContentValuesBlock<in String?, String?>) {
        val sessionBuilder = HttpClient.getInstance().newRequest()
        sessionBuilder.header("auth", auth)
        sessionBuilder.param("noteGuid", noteGuid)

        val note2Account = Global2.accountManager().account
        val info = note2Account.info()
        sessionBuilder.url(info.serviceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish")
        sessionBuilder.execute(UnpublishCallback(onSuccess, onError))
    }


    /**
     * 笔记是否发布到公开笔记本
     */
    override fun checkExists(noteGuid: String?, listener: ContentValuesBlock<in Boolean, String>) {
        // Stays empty if reading the active account throws, so the request is still sent with an
        // empty auth header.
        var authToken = ""
        try {
            authToken = Global2.accountManager().account.info().authToken()
        } catch (e: Exception) {
        }
        // An empty or null guid answers false without any network call.
        if (TextHighlightUtil.isEmpty(noteGuid)) {
            listener.invoke(false)
            return
        }
        val httpBuilder = HttpClient.getInstance().newQuery()
        httpBuilder.header("auth", authToken)
        httpBuilder.param("noteGuid", noteGuid)
        val note2Account = Global2.accountManager().account
        val info = note2Account.info()
        httpBuilder.url(info.serviceUrl() + "/third/discovery/client/restful/public/blog-note/exists")
        httpBuilder.execute(ExistsCallback(listener))
    }


    /**
     * 判断一个笔记存不存在公开笔记本中的Callback
     */
    private class ExistsCallback(private val onResult: ContentValuesBlock<in Boolean, String>) : HttpCallback2() {

        /**
         * Any failure is reported as not published, so callers cannot tell an error from a real
         * false.
         */
        override fun onFailure(code: Int, msg: String?) {
            onResult.invoke(false)
        }

        override fun onResponse(code: Int, retBody: String?) {
            var root: JSONObject? = null
            try {
                root = JSONObject(retBody)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Unparseable JSON leaves the listener uncalled, so callers get no result at all in
            // that case.
            if (root == null) {
                return
            }
            // A missing "exists" key reads as false.
            val result = root.optBoolean("exists")
            onResult.invoke(result)
        }
    }

    /**
     * 笔记从公开笔记本中移除的callback
     */
    class UnpublishCallback(private val onSuccess: ComponentSupplier<String>, private val onError: ContentValuesBlock<in String?, String?>) : HttpCallback2() {

        override fun onFailure(code: Int, msg: String?) {
            // A null message is passed on as an empty string.
            onError.invoke(msg ?: "")
        }

        /**
         * Any response counts as success; the code and body are not checked.
         */
        override fun onResponse(code: Int, retBody: String?) {
            onSuccess.invoke()
        }
    }

}
