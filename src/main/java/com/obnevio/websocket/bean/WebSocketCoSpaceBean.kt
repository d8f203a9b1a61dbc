/*
 * Serializable co-space event that pairs a companion constant type with a space id; the default
 * type -1 matches none of them.
 */
package com.obnevio.websocket.bean

import java.io.Serializable

class WebSocketCoSpaceBean : Serializable {

    companion object {
        val NORMAL = 0
        val REMOVE_MEMBER = 1
        val DELETE_SPACE = 2
        val STOP_SHARE_SPACE = 3
    }

    var type: Int = -1
    var spaceId: String = ""
}
