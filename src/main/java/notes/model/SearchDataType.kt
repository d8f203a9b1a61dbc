/*
 * Maps kinds of search data to integer codes and turns a code back into its kind.
 */
package notes.model

enum class SearchDataType(val value: Int) {
    NONE(0),
    IMAGE(1),
    ALTERNATE_DATA(2),
    ALTERNATE_DATA_LARGE(3),
    DOCUMENT_SEARCH_STRING(4);

    companion object {
        private val lookup = values().associateBy { it.value }

        /**
         * A null or unknown code, e.g. 7, yields null.
         */
        fun fromValue(value: Int?): SearchDataType? = value?.let { lookup[it] }
    }
}
