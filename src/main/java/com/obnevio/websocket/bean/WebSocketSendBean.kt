/*
 * Holds an outgoing websocket message made of an id, a type and a nested Data payload whose fields
 * default to empty strings, zero or false. The companion turns a received payload into this
 * send-side payload shape.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketSendBean : Serializable {

    var id = ""
    var type = ""
    var data = Data()

    class Data {
        var msgType = ""
        var clientActionType = 0
        var receiverId = ""
        var title = ""
        var content = ""
        var time = ""
        var agree = ""
        var guid = ""
        var isRead =false;
        var senderId = ""
        var shard =""
        var customData = ""
    }

    companion object {
        /**
         * Copies all twelve Data fields one by one into a new instance. A field added to both Data
         * classes must also be added here, or it stays at its default.
         */
        fun receiveDataToSendData(rDara: WebSocketReceiveBean.Data): Data {
            val data = Data()
            data.msgType = rDara.msgType
            data.clientActionType = rDara.clientActionType
            data.receiverId = rDara.receiverId
            data.title = rDara.title
            data.content = rDara.content
            data.time = rDara.time
            data.agree = rDara.agree
            data.guid = rDara.guid
            data.isRead = rDara.isRead
            data.senderId=rDara.senderId
            data.shard=rDara.shard
            data.customData=rDara.customData
            return data
        }
    }
}
