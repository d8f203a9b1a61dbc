/*
 * Serializable wrapper around a ByteString payload, left open for subclassing.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

import okio.ByteString

@Keep
open class WebSocketRealTimeBean(val byteArray: ByteString) : Serializable
