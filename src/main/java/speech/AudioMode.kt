package speech

/**
 * Where an audio recording or transcription comes from; [value] is the int that screens pass on.
 */
enum class AudioMode(val value: Int) {
    AUDIO_UNO_NOTE(1),
    AUDIO_SUPER_NOTE(2),
    AUDIO_REAL_TIME(3),
    AUDIO_MATERIAL(4)
}
