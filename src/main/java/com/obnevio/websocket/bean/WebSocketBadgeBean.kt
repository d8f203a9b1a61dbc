package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Posted on the app's event bus when the count of unread push messages changes.
 */
@Keep
class WebSocketBadgeBean : Serializable {
    var badgeCount = 0
}
