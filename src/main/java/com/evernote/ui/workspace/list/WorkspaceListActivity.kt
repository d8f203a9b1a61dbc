/*
 * Hosts WorkspacesListFragment in a max-width shell layout and attaches one SkittlesController to
 * the base layout in onCreate. Every child fragment that asks for a skittle gets that same
 * controller, which is torn down in onDestroy.
 */
package com.evernote.ui.workspace.list

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesHost
import com.obnevio.oldEverTask.R

/**
 * Activity for Workspaces
 */
class WorkspaceListActivity : EvernoteFragmentActivity(), SkittlesHost {

    /**
     * Assigned in onCreate after super.onCreate; any read before then throws.
     */
    lateinit var skittles: Skittle

    override fun createFragment(): EvernoteFragment = WorkspacesListFragment()

    override fun getSkittle(childFragment: EvernoteFragment): Skittle = skittles

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val controller = SkittlesController()
        // Attaching needs the layout from getLayoutId to be inflated already, which super.onCreate
        // is relied on to do.
        controller.attach(this, findViewById(R.id.base_activity_layout))
        skittles = controller
    }

    override fun onDestroy() {
        super.onDestroy()

        // Calling getSkittle before onCreate finishes would throw, since the lateinit field is
        // set only here.
        skittles.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_max_width
    }

    /**
     * Puts the workspace list behind the PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }
}
