/*
 * Shows a pin-lockable notebook fragment for the current account inside the notebook-stack layout.
 * When a fragment's view is created, that fragment receives this activity's launch intent as its
 * override intent.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.notebook.AppUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppServices
import com.obnevio.oldEverTask.R

class NotebookStackActivity : EvernoteFragmentActivity() {
    override fun onFragmentViewCreated(
        fm: FragmentManager,
        fragment: EvernoteFragment?,
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState)
        // The safe call skips a null fragment; a non-null fragment gets the same intent this
        // activity was started with.
        fragment?.setOverrideIntentAndCheck(intent)
    }


    override fun getLayoutId(): Int = R.layout.redesign_activity_notebook_stack

    override fun createFragment(): EvernoteFragment =
        AppUtils.newNotebookFragment(
            AppServices.accountManager().putAccountInBundle(Bundle(), account)
        )

    override fun isPinLockable(): Boolean = true

}
