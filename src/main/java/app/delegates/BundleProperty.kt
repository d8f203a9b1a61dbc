package app.delegates

import android.os.Bundle
import kotlin.reflect.KProperty

/**
 * A Bundle extension property stored under [key], or under the property's name when [key] is null.
 * Reading an absent key gives null; writing null removes the key.
 */
abstract class BundleProperty<T : Any>(private val key: String?) {
    abstract fun read(bundle: Bundle, key: String): T?

    abstract fun write(bundle: Bundle, key: String, value: T)

    operator fun getValue(thisRef: Bundle, property: KProperty<*>): T? = read(thisRef, key ?: property.name)

    operator fun setValue(thisRef: Bundle, property: KProperty<*>, value: T?) {
        val name = key ?: property.name
        if (value == null) {
            thisRef.remove(name)
        } else {
            write(thisRef, name, value)
        }
    }
}
