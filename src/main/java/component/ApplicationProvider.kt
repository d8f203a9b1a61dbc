/*
 * Per-application source that ComponentLocator queries once the walk reaches the Application.
 */
package component

import android.app.Application

interface ApplicationProvider<T> {
    fun provide(application: Application): T?
}
