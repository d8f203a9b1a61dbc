package blocks

/**
 * The kinds of block in a super note, with the name the editor page gives each one (for example in
 * the blockType of a block menu event).
 */
enum class BlockType(val type: String) {
    PARAGRAPH("paragraph"),
    HEADER1("heading1"),
    HEADER2("heading2"),
    HEADER3("heading3"),
    BLOCK_QUOTE("blockquote"),
    CALLOUT("callout"),
    TODOLIST("todolist"),
    UL("bulletlist"),
    OL("orderedlist"),
    CODE_BLOCK("codeblock"),
    TABLE("table"),
    BOOKMARK("bookmark"),
    ONLINE_VIDEO("onlinevideo"),
    UNKNOWN("unknown");

    companion object {
        /** The block type of that name; any other name, or none, is UNKNOWN. */
        @JvmStatic
        fun fromType(type: String?): BlockType = values().firstOrNull { it.type == type } ?: UNKNOWN
    }
}
