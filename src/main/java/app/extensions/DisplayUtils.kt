package app.extensions

import android.view.View
import android.view.ViewGroup

object DisplayUtils {

    /** Enables or disables a view and every view inside it, so a container's fields follow it. */
    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setViewEnabled(view.getChildAt(i), enabled)
            }
        }
    }
}
