package app.ui

import com.google.gson.j_2

object Defaults {
    const val DEFAULT_VALUE = 0

    init {
        j_2()
    }
}
