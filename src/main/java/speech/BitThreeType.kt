package speech

/**
 * Character 3 of a real-time frame header: the kind of speech stream.
 */
enum class BitThreeType(val value: String) {
    BIT3_PEN("1"),
    BIT3_LONG_SPEECH("2")
}
