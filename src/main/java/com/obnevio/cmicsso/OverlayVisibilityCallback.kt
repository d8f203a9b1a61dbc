/*
 * Reacts to the privacy dialog's answer: either choice clears the pending flag, agreeing hides the
 * overlay and refusing keeps it showing.
 */
package com.obnevio.cmicsso

import android.view.View
import com.obnevio.privacy.PrivacyDialogListener

class OverlayVisibilityCallback(private val activity: QuickLoginActivity) : PrivacyDialogListener {
    override fun onAgree() {
        activity.loginInProgress = false
        activity.overlayView?.visibility = View.GONE
    }

    override fun onRefuse() {
        activity.loginInProgress = false
        activity.overlayView?.visibility = View.VISIBLE
    }
}
