/*
 * Opens the privacy-policy page for the account's web prefix in the in-app WebActivity, started
 * from the fragment's host activity, and then records a settings/legal tracking event.
 */
package com.obnevio.task

import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker2
import com.evernote.constants.ServiceUrls
import com.evernote.ui.WebActivity

internal class PrivacyPolicyLinkClickListener(private val fragment: TaskProfileFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.let {
            val url = ServiceUrls.getPrivacyUrl(fragment.account.info().webPrefixUrl)
            val intent = WebActivity.createUrlIntent(it.mActivity, Uri.parse(url))
            fragment.mActivity.startActivity(intent)
            Tracker2.trackEvent("settings", "legal", "view_privacy_policy", 0)
        }
    }
}
