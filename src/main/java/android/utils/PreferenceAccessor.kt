/*
 * Strategy for reading and writing one typed value in SharedPreferences.
 */
package android.utils

import android.content.SharedPreferences

interface PreferenceAccessor<T> {
    fun read(preferences: SharedPreferences, key: String): T
    fun write(preferences: SharedPreferences, key: String, value: T)
}
