/*
 * Maps reminder modes to integer codes, with -1 for manually set and 0 for none.
 */
package notes.model

enum class ReminderMode(val value: Int) {
    MANUALLY_SET(-1),
    NOT_SET(0),
    TYPE_AND_LOCATION(1),
    CALENDAR(2),
    SMART(3);

    companion object {
        private val lookup = values().associateBy { it.value }
    }
}
