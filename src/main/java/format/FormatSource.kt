package format

/**
 * Where a formatting bar's choice goes: the super note's text, a smart table column's text, or a
 * smart table column's background.
 */
enum class FormatSource {
    SUPER_NOTE,
    SMART_TABLE,
    SMART_TABLE_BG
}
