/*
 * Handles the reply to the note exists request. It parses the body as JSON, stops the spinner held
 * in the shared holder and passes the "exists" flag to the open share dialog.
 */
package com.obnevio.share.dialog

import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref
import httpcallback.HttpCallback2
import org.json.JSONException
import org.json.JSONObject

internal class ExistsCallback(private val loadingHolder: Ref.ObjectRef<ImageView?>) : HttpCallback2() {

    override fun onSuccess(statusCode: Int, response: String?) {
        var jb: JSONObject? = null
        try {
            jb = JSONObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A null or unparseable body returns here, so the spinner is not stopped and the dialog is
        // not updated.
        if (jb == null) {
            return
        }

        //分享到首页
        val exist = jb.optBoolean("exists")

        loadingHolder.element!!.clearAnimation()
        loadingHolder.element!!.visibility = View.GONE

        ShareNoteDialog.instance!!.updatePublishState(exist)

    }

    override fun onFailure(statusCode: Int, response: String?) {

    }
}
