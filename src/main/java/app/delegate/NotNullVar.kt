/*
 * Backs a non-null var with a nullable field, so reads fail with IllegalStateException until
 * setValue has stored a value.
 */
package app.delegate

import kotlin.reflect.KProperty

internal class NotNullVar<T : Any> : ReadWriteProperty<Any?, T> {
    private var nullableValue: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>) = nullableValue
            ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        nullableValue = value
    }
}
