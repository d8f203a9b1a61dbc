/*
 * Opens the entrance URL on tap: a URL that DeepLinkHandler supports opens through the intent it
 * builds for the activity's account, any other URL opens in WebActivity with cookies, and then the
 * click is tracked.
 */
package com.obnevio.main.activity

import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.deeplink.DeepLinkHandler
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.WebActivity

class EntranceClickListener constructor(private val activity: MainActivity, private val url: String?) : View.OnClickListener {
    override fun onClick(v: View) {
        // A null or empty URL makes the tap do nothing, tracking included.
        if (!TextUtils.isEmpty(url)) {
            if (DeepLinkHandler.isSupportedDeepLink(url)) {
                val account = activity.account
                activity.startActivity(DeepLinkHandler.getIntentForDeepLink(account, activity, url!!))
            } else {
                activity.startActivity(WebActivity.createIntentWithCookie(activity, Uri.parse(url), true, true))
            }
            Tracker2.trackEvent("2020_double_11_promotion", "click_home_lottery_3", "", null)
        }
    }
}
