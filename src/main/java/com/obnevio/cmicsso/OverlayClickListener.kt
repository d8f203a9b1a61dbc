/*
 * Forwards every click on the view it is set on to the activity's overlay click handler.
 */
package com.obnevio.cmicsso

import android.view.View

internal class OverlayClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onOverlayClicked()
    }
}
