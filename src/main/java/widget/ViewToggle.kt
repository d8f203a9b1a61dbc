package widget

import android.view.View

/**
 * Shows or hides a group of views together, e.g. a sort-order label and its arrow.
 */
class ViewToggle(private vararg val views: View) {
    fun setVisibility(visibility: Int) {
        views.forEach { it.visibility = visibility }
    }
}
