/*
 * Fragment base class that manages child fragments through the child fragment manager. Two
 * separate references track children: showChildFragment and clearChildFragments use
 * currentChildFragment, while replaceChildFragment keeps its own shownChildFragment. Each call
 * hides the tracked child, then either replaces the container with a new fragment or shows one
 * already added, and commits allowing state loss.
 */
package com.obnevio.base

import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import org.jetbrains.anko.AnkoLogger

@Suppress("DEPRECATION")
open class BaseFragment : EvernoteFragment(), AnkoLogger {

    companion object {
        @JvmStatic
        val fragmentClassName: String = BaseFragment::class.java.name
    }

    private var shownChildFragment: Fragment? = null
    var currentChildFragment: Fragment? = null
        private set

    override fun getFragmentName(): String {
        return fragmentClassName
    }

    open fun onViewCleanup() {}

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Removes the current child if it is attached and every NewNoteFragment child, then forgets
     * the current child.
     */
    open fun clearChildFragments(containerId: Int) {
        val ft = childFragmentManager.beginTransaction()
        currentChildFragment?.let {
            if (it.isAdded) {
                ft.remove(it)
            }
        }
        childFragmentManager.fragments?.forEach {
            if (it is NewNoteFragment<*>) {
                ft.remove(it)
            }
        }
        currentChildFragment = null
        ft.commitAllowingStateLoss()
    }

    /**
     * Because this tracks shownChildFragment rather than currentChildFragment, mixing it with
     * showChildFragment hides based on a different reference.
     */
    fun replaceChildFragment(targetFragment: Fragment, containerId: Int) {
        val ft = childFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            shownChildFragment?.let { ft.hide(it) }
            ft.replace(containerId, targetFragment)
        } else {
            shownChildFragment?.let { ft.hide(it) }
            ft.show(targetFragment)
        }
        shownChildFragment = targetFragment
        ft.commitAllowingStateLoss()
    }

    open fun showChildFragment(fragment: Fragment, containerId: Int) {
        val ft = childFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            currentChildFragment?.let { ft.hide(it) }
            ft.replace(containerId, fragment)
        } else {
            currentChildFragment?.let { ft.hide(it) }
            ft.show(fragment)
        }
        currentChildFragment = fragment
        ft.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclass cleanup runs only after the base view teardown.
        onViewCleanup()
    }
}
