/*
 * Shows ReminderListFragment in the reminder layout, giving it the intent extras with the account
 * added as arguments; a null bundle leaves arguments unset, and the screen is PIN lockable.
 */
package com.obnevio.reminder

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppServices
import com.obnevio.oldEverTask.R

class ReminderListActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment {
        val bundle = AppServices.accountManager().putAccountInBundle(intent.extras, account)
        var frag = ReminderListFragment()
        if (bundle != null) {
            frag.arguments = bundle
        }
        return frag
    }

    override fun getLayoutId() = R.layout.redesign_activity_reminder

    override fun isPinLockable() = true
}
