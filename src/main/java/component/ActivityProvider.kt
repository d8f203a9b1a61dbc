/*
 * Per-activity source that ComponentLocator queries; a null or mismatched result is skipped.
 */
package component

import android.app.Activity

interface ActivityProvider<T> {
    fun provide(activity: Activity): T?
}
