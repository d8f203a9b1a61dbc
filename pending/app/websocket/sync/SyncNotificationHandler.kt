package app.websocket.sync

import com.bumptech.glide.f_2
import com.obnevio.websocket.bean.WebSocketReceiveBean

/**
 * Maps the type field of a websocket message to a log line; any type other than "1", "2" or "5" is
 * ignored.
 */
object SyncNotificationHandler : f_2() {

    private val TAG = SyncNotificationHandler::class.java.simpleName

    fun handleSyncNotification(webSocketReceiveBean: WebSocketReceiveBean?) {
        // A null message is dropped silently.
        webSocketReceiveBean ?: return
        when (webSocketReceiveBean.type) {
            "1" -> {
                v0("$TAG startSyncForProfile")
            }
            "2" -> {
                v0("$TAG startSyncForCoSpace")
            }
            "5" -> {
                v0("$TAG startSyncForTranscription")
            }
        }
    }
}
