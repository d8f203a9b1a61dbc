/*
 * Opens the account-info settings page for the profile fragment's account: a click builds an
 * explicit intent to the preference activity, attaches the account, logs a tracking event and
 * starts the activity from the fragment.
 */
package com.obnevio.task

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.util.AppServices

internal class AccountInfoClickListener(private val fragment: TaskProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent()
        intent.setClass(fragment.requireContext(), EvernotePreferenceActivity::class.java)
        // The extra names the settings fragment class that the preference activity should show.
        intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
        AppServices.accountManager().putAccountInIntent(intent, fragment.account)
        Tracker2.trackEvent("internal_android_click", "NoteListFragment", "accountInfo", 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        fragment.startActivity(intent)
    }
}
