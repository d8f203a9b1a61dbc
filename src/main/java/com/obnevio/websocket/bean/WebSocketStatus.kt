package com.obnevio.websocket.bean

/**
 * Close code and reason that the push service sends when it closes its socket.
 */
object WebSocketStatus {

    object CODE {
        /** RFC 6455 normal closure. */
        const val NORMAL_CLOSE = 1000
    }

    object TIP {
        const val NORMAL_CLOSE = "normal close"
    }
}
