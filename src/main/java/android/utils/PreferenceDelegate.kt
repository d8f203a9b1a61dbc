/*
 * Property delegate that forwards every get and set to a PreferenceAccessor using a preference
 * key, so each read goes to SharedPreferences and no value is cached here.
 */
package android.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(
    private val preferences: SharedPreferences,
    keyProvider: () -> String,
    preferenceAccessorProvider: () -> PreferenceAccessor<T>
) : ReadWriteProperty<Any?, T> {

    /**
     * Both providers run lazily on first access, so the key and accessor can depend on state not
     * yet ready at construction.
     */
    private val key by lazy(keyProvider)
    private val preferenceAccessor by lazy(preferenceAccessorProvider)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = preferenceAccessor.read(preferences, key)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferenceAccessor.write(preferences, key, value)
    }
}
