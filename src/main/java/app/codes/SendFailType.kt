/*
 * Enumerates send failure codes; findByValue maps an integer back to its constant, and returns
 * null for null or unknown values.
 */
package app.codes

enum class SendFailType(val value: Int) {

    NONE(0),
    UNKNOWN(1),
    CONTACT(2),
    SIZE(3);

    companion object {
        private val lookup: Map<kotlin.Int, SendFailType> = SendFailType.values().associateBy { it.value }

        @JvmStatic
        fun findByValue(integer: Int?): SendFailType? = integer?.let { SendFailType.lookup.get(it) }
    }
}
