/*
 * Enumerates fail codes, each with an integer value indexed by lookup.
 */
package app.codes

enum class FailType(val value: Int) {

    NONE(0),
    UNKNOWN(1);

    companion object {
        private val lookup: Map<kotlin.Int, FailType> = FailType.values().associateBy { it.value }
    }
}
