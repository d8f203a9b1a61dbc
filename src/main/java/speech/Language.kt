package speech

/**
 * Language of real-time transcription; [value] is the code sent as the socket's lang parameter.
 */
enum class Language(val value: String) {
    EN("en"),
    ZH("zh")
}
