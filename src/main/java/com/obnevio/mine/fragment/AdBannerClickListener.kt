/*
 * Handles a tap on the ad banner by opening the banner's deep link through the fragment and then
 * recording a click event with the tracker.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.evernote.client.tracker.Tracker2
import app.state.TextState

internal class AdBannerClickListener(
    private val fragment: MineFragment,
    private val adBanner: TextState
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.startActivityByDeepLink(adBanner.link)
        Tracker2.trackEvent("redesign", "my_account", "ad_banner_click", null)
    }
}
