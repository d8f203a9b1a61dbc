/*
 * Maps notification codes 0 to 2 to levels; fromValue returns null for null or unknown codes.
 */
package app.sharing.model

enum class NotificationLevel(val value: Int) {
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2);

    companion object {
        private val lookup: Map<Int, NotificationLevel> = values().associateBy { it.value }

        fun fromValue(value: Int?): NotificationLevel? = lookup[value]
    }
}
