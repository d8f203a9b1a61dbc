/*
 * Contract for a delegate that both supplies and stores a property's value.
 */
package app.delegate

import kotlin.reflect.KProperty

interface ReadWriteProperty<in R, T> {
    operator fun getValue(thisRef: R, property: KProperty<*>): T
    operator fun setValue(thisRef: R, property: KProperty<*>, value: T)
}
