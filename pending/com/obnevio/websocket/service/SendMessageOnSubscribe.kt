package com.obnevio.websocket.service

import si.u
import si.v_2

class SendMessageOnSubscribe(private val service: WebSocketService,private val message: String) : v_2<String> {
    override fun subscribe(emitter: u<String>) {
        if (service.getWebSocket() == null) {
            service.reconnectFromListener()
        } else {
            service.getWebSocket()!!.send(message)
            emitter.onNext("sendMsgToServerObservable Start: " + message)
        }
        // Completes even when there is no socket, so a subscriber sees an empty stream rather than
        // an error while the reconnect runs.
        emitter.onComplete()
    }
}
