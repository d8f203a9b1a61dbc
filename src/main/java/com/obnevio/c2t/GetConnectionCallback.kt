package com.obnevio.c2t

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obnevio.c2t.bean.C2tCheckConnectionDataBean
import httpcallback.HttpCallback2

class GetConnectionCallback(
    private val callback: (Boolean?) -> Unit
) : HttpCallback2() {
    /**
     * A transport failure is passed on as null, which the caller shows as a retry toast.
     */
    override fun onFailure(statusCode: Int, message: String?) {
        callback(null)
    }

    /**
     * The answer tells whether the account is connected to a team account: true is passed on when it is not (the
     * caller reminds the user to bind one first), false when it is, and null when the body holds no answer.
     */
    override fun onSuccess(statusCode: Int, response: String?) {
        val connection = try {
            Gson().fromJson(response, C2tCheckConnectionDataBean::class.java)
        } catch (e: JsonParseException) {
            null
        }
        callback(connection?.hasConnection?.not())
    }
}
