/*
 * Serializable incoming message with id, type and a nested Data payload whose fields default to
 * empty strings, false, zero or null. The show methods map msgType and agree to a display state.
 * msgType "1" with agree "0", "1" or "2" means pending, agreed or refused, and msgType "2" means a
 * detail view.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
open class WebSocketReceiveBean: Serializable {
    var id: String = ""
    var type: String = ""
    var data: Data = Data()

    class Data {
        var msgType: String = ""
        var receiverId: String = ""
        var title: String = ""
        var content: String = ""
        var time: String = ""
        var isRead: Boolean = false
        var agree: String = ""
        var guid: String = ""
        var url: String = ""
        var senderId: String = ""
        var shard: String = ""
        var customData: String = ""
        // 用于记录当前消息需要执行的操作
        var clientActionType: Int = 0
        var subType: Int? = null

        fun showOperation(): Boolean {
            // 可处理、未处理
            return msgType == "1" && agree == "0"
        }

        fun showViewDetail(): Boolean {
            return msgType == "2"
        }

        fun showRefused(): Boolean {
            return msgType == "1" && agree == "2"
        }

        fun showAgreed(): Boolean {
            return msgType == "1" && agree == "1"
        }
    }

}
