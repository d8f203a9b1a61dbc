// Stand-in for Anko's view helpers (anko-commons is not served).
package org.jetbrains.anko

import android.view.View

open class AnkoException(message: String = "") : RuntimeException(message)

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
