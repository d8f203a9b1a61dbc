package com.evernote.android.room.types

enum class ItemType {
    NOTE,
    NOTEBOOK,
    STACK,
    TAG,
    SAVED_SEARCH,
    TRASH,
    BUSINESS_TRASH;

    /** The underlying value of the enum constant, built from its name parts. */
    val value = name
        .split("_")
        .joinToString("") { it.toLowerCase().capitalize() }

    /**
     * Maps each value string back to its constant, e.g. "savedSearch" to SAVED_SEARCH; a null or
     * unknown value yields null.
     */
    companion object {
        private val valueMap = values().associateBy(ItemType::value)

        /**
         * Returns an ItemType belonging to the given value.
         *
         * @param value representing the ItemType
         * @return an ItemType instance or null if no Item exists for the given value.
         */
        fun findByValue(value: String?): ItemType? = valueMap[value]
    }
}
