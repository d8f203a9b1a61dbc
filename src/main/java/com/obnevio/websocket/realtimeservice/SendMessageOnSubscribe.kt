/*
 * Performs the send for RealTimeWebSocketService.sendMessage: it hands the bytes to the service's
 * current socket and then completes.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okio.ByteString

internal class SendMessageOnSubscribe(
    private val service: RealTimeWebSocketService,
    private val sendMsg: ByteString
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // With no socket the frame is dropped and only onComplete is emitted, so the observer logs
        // nothing.
        if (null != RealTimeWebSocketService.getWebSocket(service)) {
            RealTimeWebSocketService.getWebSocket(service)!!.send(sendMsg)
            emitter.onNext("sendMsgToServerObservable Start: $sendMsg")
        }
        emitter.onComplete()
    }
}
