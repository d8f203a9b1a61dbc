package speech

/**
 * Character 4 of a real-time frame header: the frame's place in the stream.
 */
enum class BitFourMark(val value: String) {
    BIT4_END("2")
}
