/*
 * Starts an update check from the profile fragment: the version label first shows a checking
 * message, then either a no-network message or the result handled by UpdateCheckCallback.
 */
package com.obnevio.task

import android.view.View
import android.widget.TextView
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.UpdateChecker
import com.obnevio.oldEverTask.R

internal class CheckUpdateClickListener(private val fragment: TaskProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.let {
            (it.requireView().findViewById<TextView>(R.id.mine_current_version)).text = (it.getString(R.string.checking_for_updates))
            if (NetworkUtils.isNetworkUnavailable(it.mActivity)) {
                (it.requireView().findViewById<TextView>(R.id.mine_current_version)).text = (it.getString(R.string.network_is_unreachable))
                // The tracking event is sent only on the offline path; the online path records
                // nothing here.
                Tracker2.trackEvent("settings", "support", "check_update", 0)
            } else {
                UpdateChecker.checkUpdateWithCallback(it.activity, UpdateCheckCallback(it), 2)
            }
        }
    }
}
