/*
 * Tapping this listener's view dismisses the interstitial of the activity it was created with.
 */
package com.evernote.ui.tiers.interstitial

import android.view.View

internal class CloseClickListener(private val activity: NoTierInterstitialActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        NoTierInterstitialActivity.dismissInterstitial(activity)
    }
}
