package app.sharing.model

import kotlin.text.StringsKt

enum class ResourceKind(val value: Int) {
    TAG(0),
    NOTEBOOK(1),
    NOTE(2);

    override fun toString(): String {
        // Lowercases the constant name, for example "NOTEBOOK" becomes "notebook", before passing
        // it to k_2.n.
        return StringsKt.n(super.toString().toLowerCase())
    }

    companion object {
        private val lookup: Map<Int, ResourceKind> = values().associateBy { it.value }

        /**
         * Null or an unmapped number gives null.
         */
        fun fromValue(value: Int?): ResourceKind? = lookup[value]
    }
}
