/*
 * Hosts the user's message screen. onCreate reads FRAGMENT_ID from the intent, picks a fragment
 * class by account type and puts it in the layout's container on the back stack. Each back-stack
 * change looks up the fragment under the main tag and refreshes the toolbar from it. The home icon
 * and the back key both finish the activity.
 */
package com.obnevio.mine.activity

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.ui.EnumConverter
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.oldEverTask.R
import java.util.logging.Logger

class MineMessageActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener {

    private val logger = Logger.getLogger(MineMessageActivity::class.java.simpleName)

    override fun getLayoutId(): Int {
        return R.layout.activity_redesign_my_message
    }

    override fun onBackStackChanged() {
        // The toolbar is refreshed from the fragment found under this tag, so that fragment must
        // be present whenever the back stack changes.
        mMainFragment = supportFragmentManager.findFragmentByTag("EVERNOTE_MAIN_FRAGMENT") as EvernoteFragment
        // 通过Fragment设置ToolBar
        refreshToolbar()
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the account is already in the intent when the base
        // class starts.
        Global.accountManager().putAccountInIntent(intent, account)
        super.onCreate(savedInstanceState)
        val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
        var mainFragmentClassname: String? = null
        // Only the value 3750 selects a class, with business users getting the profile container
        // and others the thread list; any other value, including the default 0, leaves no fragment
        // and an empty container.
        when (fragmentId) {
            3750 -> mainFragmentClassname = if (account.info().isBusinessUser())
                ProfileMyMessageContainerFragment::class.java.name
            else
                MessageThreadListFragment::class.java.name
        }
        val fragment = when {
            mainFragmentClassname == null -> null
            mainFragmentClassname ==
                    ProfileMyMessageContainerFragment::class.java.name -> ProfileMyMessageContainerFragment()
            mainFragmentClassname ==
                    MessageThreadListFragment::class.java.name -> MessageThreadListFragment()
            else -> null
        }
        if (fragment != null) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.redesign_message_fragment_container, fragment)
            fragmentTransaction.addToBackStack("")
            // Commits even if state was already saved, so the transaction can be lost across a
            // state restore instead of throwing.
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Finishes directly rather than popping the back stack, so back never shows the empty
     * container left under the added fragment.
     */
    override fun onBackPressed() {
        this.finish()
    }
}
