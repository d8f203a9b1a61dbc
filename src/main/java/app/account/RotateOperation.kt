package app.account

/**
 * The syntax a saved search's query is written in; stored in saved_searches.format by value.
 */
enum class RotateOperation(val value: Int) {
    USER(1),
    SEXP(2);

    companion object {
        @JvmStatic
        fun findByValue(value: Int): RotateOperation? = values().firstOrNull { it.value == value }
    }
}
