package search

/**
 * Defines search operation type, each with its numeric value.
 */
enum class SearchType(val value: Int) {
    SEARCH(0),
    RELATED_NOTES(1),
    TYPE_AHEAD(2),
    CONTEXT_SEARCH(3),
    CONTEXT_NOTEBOOK_SEARCH(4),
    CONTEXT_TAG_SEARCH(5);

    companion object {
        private val lookup = SearchType.values().associateBy { it.value }
    }
}
