package speech

/**
 * Where real-time speech comes from: the pen's audio or an audio recording to transcribe. [value] is the biz code the
 * transcription socket is opened with.
 */
enum class InputSource(val value: Int) {
    PEN(1),
    AUDIO_TRANSCRIPTION(2)
}
