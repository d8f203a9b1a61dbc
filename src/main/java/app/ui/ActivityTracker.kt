/*
 * Keeps one eagerly created instance, reached through getInstance; the private constructor
 * prevents any other.
 */
package app.ui

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityTracker private constructor() {
    /**
     * Lock object that serializes trackActivity calls.
     */
    private val lock = Any()

    fun trackActivity(activity: Activity) {
        synchronized(lock) { WeakReference(activity) }
    }

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance(): ActivityTracker {
            return instance
        }
    }
}
