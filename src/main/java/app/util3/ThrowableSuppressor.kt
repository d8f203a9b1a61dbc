/*
 * Attaches one throwable as suppressed to another by reflection, calling Throwable.addSuppressed
 * only when the runtime has it and otherwise doing nothing. The method lookup runs once, lazily,
 * when the holder object is first touched.
 */
package app.util3

import java.lang.reflect.Method

open class ThrowableSuppressor {

    open fun addSuppressed(exception: Throwable, other: Throwable) {
        val addSuppressedMethod = AddSuppressedHolder.addSuppressedMethod
        if (addSuppressedMethod != null) {
            addSuppressedMethod.invoke(exception, other)
        }
    }

    /**
     * Caches the lookup result on first access.
     */
    private object AddSuppressedHolder {
        val addSuppressedMethod = findAddSuppressedMethod()
    }
}

// Looks up Throwable.addSuppressed(Throwable), or null if it is absent
private fun findAddSuppressedMethod(): Method? {
    for (method in Throwable::class.java.methods) {
        if (method.name == "addSuppressed") {
            val parameterTypes = method.parameterTypes
            val argument = if (parameterTypes.size == 1) parameterTypes[0] else null
            if (argument === Throwable::class.java) {
                return method
            }
        }
    }
    return null
}
