package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Posted on the app's event bus when a push message was stored, so that screens show their unread mark.
 */
@Keep
class WebSocketNotificationEmptyBean : Serializable
