package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Posted on the app's event bus to ask the push service to close its socket.
 */
@Keep
class WebSocketCloseBean : Serializable
