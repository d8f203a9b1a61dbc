@file:JvmName("EnumNext")

package util

/**
 * The constant after this one in declaration order; the last wraps around to the first.
 */
inline fun <reified T : Enum<T>> T.next(): T {
    val values = enumValues<T>()
    return values[(ordinal + 1) % values.size]
}
