/*
 * Keeps a single visible fragment in R.id.main_frame for its subclasses. showFragment hides the
 * previous one and either adds the new fragment, merging the activity's intent extras into its
 * arguments, or shows it again if it was already added. Sync intents go to both the current
 * fragment and the main fragment, and a matching sync error can finish the activity. The remaining
 * overrides set status bar colors and enable the PIN lock.
 */
package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.landing.LandingAuthHelper
import com.evernote.util.TabletDetector
import com.evernote.util.ToolbarUtils
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.oldEverTask.R
import android.utils.isLandscape
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : EvernoteFragmentActivity(), AnkoLogger {

    /**
     * Only showFragment sets this, to the last fragment it was given.
     */
    var currentFragment: EvernoteFragment? = null
        private set

    fun showFragment(fragment: EvernoteFragment?) {
        if (fragment == null) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Extras are merged only the first time a fragment is added; putAll overwrites argument
        // keys that share a name with an extra.
        if (!fragment.isAdded) {
            currentFragment?.let { transaction.hide(it) }
            intent.extras?.let {
                val args: Bundle = fragment.arguments ?: Bundle()
                args.putAll(it.clone() as Bundle)
                fragment.arguments = args
            }
            transaction.add(R.id.main_frame, fragment)
        } else {
            currentFragment?.let { transaction.hide(it) }
            transaction.show(fragment)

            // on a tablet in landscape, bring back an open new-note child in its side container
            val isTabletLayout = TabletDetector.isTablet() || TabletDetector.isLargeScreen()
            if (isTabletLayout && isLandscape() && fragment is HomeFragment) {
                // Only the first NewNoteFragment child is shown again, in the landscape note
                // container.
                fragment.childFragmentManager.fragments?.let {
                    for (i in it.indices) {
                        if (it[i] is NewNoteFragment<*>) {
                            fragment.showChildFragment(it[i], R.id.mTableLandNoteContainer)
                            break
                        }
                    }
                }
            }
        }
        currentFragment = fragment
        // commitAllowingStateLoss lets the transaction run after state is saved, at the risk of
        // losing the change on restore.
        transaction.commitAllowingStateLoss()
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {

        // If the visible state is at least 2 and a sync-error intent launches auth for the
        // matching account, the activity finishes; the forwarding below still runs.
        if (mVisibleState >= 2
                && intent != null
                && "com.obnevio.action.SYNC_ERROR" == intent.action
                && LandingAuthHelper.launchAuthIfAccountMatches(this, intent)) {
            finish()
        }

        if (currentFragment != null) {
            currentFragment?.handleExternalIntent(context, intent)
        }
        if (mMainFragment != null) {
            mMainFragment?.handleExternalIntent(context, intent)
        }

        // Returns false whatever the fragments did with the intent.
        return false
    }

    override fun setStatusBarGrayBg() {
        ToolbarUtils.applyWindowColors(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
    }

    fun setStatusBarWhite() {
        ToolbarUtils.applyWindowColors(this, resources.getColor(R.color.white))
    }

    /**
     * Every subclass is PIN-lockable unless it overrides this.
     */
    override fun isPinLockable(): Boolean {
        return true
    }


}
