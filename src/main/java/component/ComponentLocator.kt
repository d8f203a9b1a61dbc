/*
 * Finds a component of a requested type by walking upward from a fragment, activity, context or
 * application. At each level the registered providers are tried in registration order. Fragments
 * climb to their parent fragment, or to their context when there is none. Activities climb to
 * their application and other contexts to their application context. WorkspaceViewCallback holders
 * are asked through getComponent. At the Application the application providers are tried and the
 * search stops; a search with no match throws IllegalStateException.
 */
package component

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import components.WorkspaceViewCallback

object ComponentLocator {
    private val applicationProviders = mutableListOf<ApplicationProvider<*>>()
    private val activityProviders = mutableListOf<ActivityProvider<*>>()
    private val fragmentProviders = mutableListOf<FragmentProvider<*>>()

    /**
     * Returns the first provider output that is an instance of clazz; a null output fails
     * isInstance and is skipped.
     */
    private fun <T> findInApplication(clazz: Class<T>, application: Application): T? {
        for (provider in applicationProviders) {
            val provided = provider.provide(application)
            if (clazz.isInstance(provided)) {
                return provided as T
            }
        }
        return null
    }

    fun addActivityProvider(interceptor: ActivityProvider<*>) {
        activityProviders += interceptor
    }

    fun addFragmentProvider(interceptor: FragmentProvider<*>) {
        fragmentProviders += interceptor
    }

    /**
     * For example, starting from a child Fragment, the search tries its fragment providers, then
     * its parent fragment, then the host Activity's callback and activity providers, and finally
     * the Application. A fragment without a parent and with a null context ends the loop and
     * throws.
     */
    fun  <T> find(any: Any, clazz: Class<T>): T {
        var traceTaget: Any? = any
        // 起点是Application时第一轮就检查组件持有者，之后每一轮都检查
        var checkActivityCallbacks = any is Application
        var firstReach = true
        while (traceTaget != null) {
            if (checkActivityCallbacks && traceTaget is WorkspaceViewCallback) {
                // Only when the search starts at an Application do application providers run
                // before getComponent, and so take precedence over it.
                if (firstReach && traceTaget is Application) {
                    findInApplication(clazz, traceTaget)?.let { return it }
                }
                val callbackComponent = traceTaget.getComponent()
                if (clazz.isInstance(callbackComponent)) {
                    return callbackComponent as T
                }
            }
            when (traceTaget) {
                is Fragment -> {
                    for (provider in fragmentProviders) {
                        val provided = provider.provide(traceTaget)
                        if (clazz.isInstance(provided)) {
                            return provided as T
                        }
                    }
                    traceTaget = traceTaget.parentFragment ?: traceTaget.context
                }
                is Activity -> {
                    for (provider in activityProviders) {
                        val provided = provider.provide(traceTaget)
                        if (clazz.isInstance(provided)) {
                            return provided as T
                        }
                    }
                    traceTaget = traceTaget.application
                }
                is Application -> {
                    // 遇到Application的情况时，立即降级处理
                    findInApplication(clazz, traceTaget)?.let { return it }
                    // 已经处理过，终止往上查找
                    break
                }
                is Context -> {
                    // The next round normally reaches the Application branch, which ends the walk.
                    traceTaget = traceTaget.applicationContext
                }
                else -> {
                    break
                }
            }
            checkActivityCallbacks = true
            firstReach = false
        }
        throw IllegalStateException("Couldn't find component with type $clazz")
    }
}
