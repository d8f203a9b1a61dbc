package messaging

/**
 * An open message socket that text frames can be sent through (the push service; its heartbeat sends through it).
 */
interface SocketClient {
    fun send(message: String)
}
