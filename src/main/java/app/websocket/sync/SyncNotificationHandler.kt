/*
 * Logs which kind of sync a websocket message asks for, chosen by its type string; a null message,
 * or any type other than "1", "2" or "5", is ignored without logging.
 */
package app.websocket.sync

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import com.obnevio.websocket.bean.WebSocketReceiveBean

object SyncNotificationHandler : AnkoLogger {

    /**
     * The simple class name prefixes each log line.
     */
    private val TAG = SyncNotificationHandler::class.java.simpleName

    fun handleSyncNotification(webSocketReceiveBean: WebSocketReceiveBean?) {
        webSocketReceiveBean ?: return
        when (webSocketReceiveBean.type) {
            "1" -> {
                info("$TAG startSyncForProfile")
            }
            "2" -> {
                info("$TAG startSyncForCoSpace")
            }
            "5" -> {
                info("$TAG startSyncForTranscription")
            }
        }
    }
}
