/*
 * Forwards clicks to the follow button unless it is still loading, so taps made while it loads are
 * dropped.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.View

internal class FollowClickListener(private val button: EverHubFollowButton) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (button.isLoading()) return

        button.onFollowClicked()
    }
}
