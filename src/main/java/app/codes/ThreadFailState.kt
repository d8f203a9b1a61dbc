/*
 * Enumerates thread fail states; lookup maps each integer value to its constant.
 */
package app.codes

enum class ThreadFailState(val value: Int) {

    NONE(0),
    UNKNOWN(1),
    CONTACTS(2);

    companion object {
        @JvmField
        val lookup = ThreadFailState.values().associateBy { it.value }
    }
}
