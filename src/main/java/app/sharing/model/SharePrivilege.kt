/*
 * Maps privilege codes 0 to 4 to constants; fromValue returns null for null or unknown codes.
 */
package app.sharing.model

enum class SharePrivilege(val value: Int) {
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4);

    companion object {
        private val lookup: Map<Int, SharePrivilege> = values().associateBy { it.value }

        fun fromValue(value: Int?): SharePrivilege? = lookup[value]
    }
}
