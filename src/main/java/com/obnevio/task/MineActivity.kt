/*
 * Pin-lockable activity whose only content is a TaskProfileFragment.
 */
package com.obnevio.task

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class MineActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment {
        return TaskProfileFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
