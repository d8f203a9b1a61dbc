/*
 * Per-fragment source that ComponentLocator queries before climbing to the parent fragment or
 * context.
 */
package component

import androidx.fragment.app.Fragment

interface FragmentProvider<T> {
    fun provide(fragment: Fragment): T?
}
