/*
 * On subscription, sends the message over the service's web socket and emits one status string.
 * When no socket exists, it triggers a reconnect without emitting. It completes in both cases.
 */
package com.obnevio.websocket.service

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SendMessageOnSubscribe(private val service: WebSocketService,private val message: String) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        if (service.getWebSocket() == null) {
            service.reconnectFromListener()
        } else {
            service.getWebSocket()!!.send(message)
            emitter.onNext("sendMsgToServerObservable Start: " + message)
        }
        emitter.onComplete()
    }
}
