package com.obnevio.shortcut

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppServices
import com.obnevio.oldEverTask.R

class ShortcutListActivity : EvernoteFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Arguments are attached only when putAccountInBundle returns a bundle; on null the fragment
     * starts with no arguments.
     */
    override fun createFragment(): EvernoteFragment {
        val fragment = ShortcutListFragment()
        // 传递账户信息
        AppServices.accountManager().putAccountInBundle(android.os.Bundle(), account)?.let { args ->
            fragment.arguments = args
        }
        return fragment
    }

    override fun getLayoutId(): Int = R.layout.redesign_activity_shortcut

    /**
     * Opts this screen into the pin lock check of the base activity.
     */
    override fun isPinLockable(): Boolean = true
}
