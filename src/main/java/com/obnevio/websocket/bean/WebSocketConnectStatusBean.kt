/*
 * Serializable connection status with code, data and message. One secondary constructor sets
 * status to false; the other sets code to -1 and the strings to empty.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class WebSocketConnectStatusBean(
        val code: Int,
        val data: String,
        val message: String,
        var status: Boolean
): Serializable {

    constructor(code: Int, data: String, message: String): this(code, data, message, false)

    constructor(status: Boolean): this(-1, "", "", status)

}
