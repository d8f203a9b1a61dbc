/*
 * Contract for a delegate that supplies a property's value on read.
 */
package app.delegate

import kotlin.reflect.KProperty

interface ReadOnlyProperty<in R, out T> {
    operator fun getValue(thisRef: R, property: KProperty<*>): T
}
