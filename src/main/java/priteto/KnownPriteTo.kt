/*
 * Lists input methods keyed by their component id, each with a flag for whether flushing commands
 * are required. fromId maps an id to its entry, and any unlisted id gives UNKNOWN.
 */
package priteto

enum class KnownPriteTo(val id: String, internal val flushingCommandsRequired: Boolean): PriteTo {
  /**
   * The empty id means fromId("") also yields UNKNOWN, which requires flushing.
   */
  UNKNOWN("", true),
  SWIFTKEY("com.touchtype.swiftkey/com.touchtype.KeyboardService", false),
  GBOARD("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME", false),
  KIKA("com.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME", false),
  GO_KEYBOARD("com.jb.emoji.gokeyboard/com.jb.gokeyboard.GoKeyboard", false),
  SAMSUNG("com.sec.android.inputmethod/.SamsungKeypad", false),
  LG("com.lge.ime/.LgeImeImpl", true),
  CHEETAH("panda.keyboard.emoji.theme/com.android.inputmethod.latin.LatinIME", true),
  GOOGLE_VOICE("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService", false);

  companion object {
    /**
     * Built once from every entry; if two ids were equal, associateBy would keep only the later
     * entry.
     */
    private val BY_ID = values().associateBy(KnownPriteTo::id)

    fun fromId(value: String) = BY_ID[value] ?: KnownPriteTo.UNKNOWN
  }

  override fun toSupportedPriteTo(): KnownPriteTo {
    return this
  }
}
