package realtime

/**
 * Receives text that arrives from a real-time service.
 */
interface OnTextReceivedListener {
    fun onTextReceived(text: String)
}
