/*
 * Pin-lockable activity whose only content is a DarkModelFragment.
 */
package com.obnevio.task

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

class DarkModelActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment {
        return DarkModelFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
