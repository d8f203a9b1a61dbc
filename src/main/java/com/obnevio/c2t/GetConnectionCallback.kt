package com.obnevio.c2t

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
     * The response body is not parsed, so success also reports null, and the caller never receives
     * true or false from here.
     */
    override fun onSuccess(statusCode: Int, response: String?) {
        callback(null)
    }
}
