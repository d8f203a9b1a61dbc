/*
 * Tapping this listener's view runs the activity's continue action, which emits its ready event.
 */
package com.evernote.ui.tiers.interstitial

import android.view.View

internal class ContinueClickListener(private val activity: NoTierInterstitialActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        NoTierInterstitialActivity.onContinueClicked(activity)
    }
}
