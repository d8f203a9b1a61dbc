package app.sharing.model


enum class ResourceKind(val value: Int) {
    TAG(0),
    NOTEBOOK(1),
    NOTE(2);

    override fun toString(): String {
        // Lowercases the constant name and capitalizes it: "NOTEBOOK" reads "Notebook".
        return super.toString().toLowerCase().capitalize()
    }

    companion object {
        private val lookup: Map<Int, ResourceKind> = values().associateBy { it.value }

        /**
         * Null or an unmapped number gives null.
         */
        fun fromValue(value: Int?): ResourceKind? = lookup[value]
    }
}
