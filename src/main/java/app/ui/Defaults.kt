/*
 * Holds the constant DEFAULT_VALUE; initializing the object also constructs a Gson instance.
 */
package app.ui

import com.google.gson.Gson

object Defaults {
    const val DEFAULT_VALUE = 0

    init {
        Gson()
    }
}
